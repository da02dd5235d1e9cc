/*
 * Shows a small form for a new project and, on Create, builds the project in the chosen way. The
 * constructor fills an in-memory document with the form fields, offers the options of
 * ProjectCreationConfig as the Method choice, and lays out one row per field plus two buttons.
 * actionPerformed reads the form back and runs newProject, createFromTemplate or
 * createFromMsProject. It then either closes the view and shows the project, or keeps the view
 * open with an error dialog. Template and XML import save the project and all jobs; the manual way
 * leaves the new project unsaved.
 */
package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;

import de.norvovex.project.Project;

import java.awt.event.ActionEvent;
import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * View for creating a project. The way of creating (field Method) is one of the import options of
 * the ProjectCreationConfig:
 * <ul>
 * <li>Manual: an empty project is opened;</li>
 * <li>Template: the project chosen in TemplateProject is copied with its jobs;</li>
 * <li>MSProject: the Microsoft Project XML file ImportFile (in the template directory) is read,
 * every task that is not a summary becomes a job (Description, BeginDatePlanning,
 * EndDatePlanning, EstimatedTime from its work).</li>
 * </ul>
 * The new project gets the key and the description given in the view (an empty key is left to
 * the project's auto-numbering). Button commands: "Create" and "Cancel".
 */
public class ProjectCreationView
	extends View
	implements ExtendedActionListener {

	/**
	 * Used for the import options in the constructor and for the template directory in
	 * getImportFile.
	 */
	private ProjectCreationConfig config;

	/**
	 * @param type	the way of creating: 0 template, 1 Microsoft Project, any other value lets the
	 *				user choose
	 */
	public ProjectCreationView( Application application, ProjectCreationConfig config, byte type ) {

		super( application );
		this.config = config;

		// A fixed method is written into the form and its field disabled, so the user cannot
		// switch to another one.
		String method = type == 0 ? ProjectCreationConfig.TEMPLATE
			: ( type == 1 ? ProjectCreationConfig.MS_PROJECT : null );

		// The form's values live in a document that is never saved; actionPerformed reads it back
		// from the view.
		Document data = new DocumentImpl( application );
		try {
			data.addValue( "Method", new Value( (byte)0 ), false );
			data.addValue( "Project", new Value( (byte)0 ), false );
			data.addValue( "Description", new Value( (byte)0 ), false );
			data.addValue( "TemplateProject", new Value( (byte)8 ), false );
			// Limits the link choice to Project documents.
			data.setProperty( "TemplateProject", "AllowedDocumentType", new Value( "Project" ) );
			data.addValue( "ImportFile", new Value( (byte)0 ), false );
		}
		catch( DuplicateValueException ex ) {
			// the fields are added once
		}

		ValueList methods = new ValueList( application );
		for( Value option : config.getImportOptions() ) {
			methods.add( option );
		}
		// The Method field finds its choices through the collection name ProjectCreationMethods.
		application.getCollectionManager().setCollection( "ProjectCreationMethods", methods );
		data.setProperty( "Method", "Collection", new Value( "ProjectCreationMethods" ) );
		if( method != null ) {
			data.setValue( "Method", method );
			data.setProperty( "Method", "Enabled", new Value( "0" ) );
		}
		setDocument( data );
		setCaption( application.getCaption( "Application", "Create project" ) );

		int row = 0;
		row = addRow( "Method", row );
		row = addRow( "Project", row );
		row = addRow( "Description", row );
		// The template and import fields appear only for their own method, or when the user
		// chooses the method.
		if( method == null || method.equals( ProjectCreationConfig.TEMPLATE ) ) {
			row = addRow( "TemplateProject", row );
		}
		if( method == null || method.equals( ProjectCreationConfig.MS_PROJECT ) ) {
			row = addRow( "ImportFile", row );
		}
		// Leaves an empty row between the fields and the buttons.
		row++;

		// The component is cast to both LabelComponent and ButtonComponent; the text after
		// actionEvent: is the command actionPerformed compares.
		ViewComponent component = createViewComponent( (byte)2, "Create", 1, row, 1, 1 );
		( (LabelComponent)component ).setCaption( application.getCaption( "Application", "Create" ) );
		( (ButtonComponent)component ).setOnAction( "actionEvent:Create" );
		install( component );
		component = createViewComponent( (byte)2, "Cancel", 2, row, 1, 1 );
		( (LabelComponent)component ).setCaption( application.getCaption( "Application", "Cancel" ) );
		( (ButtonComponent)component ).setOnAction( "actionEvent:Cancel" );
		install( component );

		// Button actions come back to this view's actionPerformed.
		setActionListener( this );
	}


	/**
	 * A caption and a field in one row; returns the next row.
	 */
	private int addRow( String field, int row ) {
		// The caption sits in column 0 and the field spans columns 1 and 2, the same columns as
		// the two buttons.
		ViewComponent component = createViewComponent( (byte)1, "Label_" + field, 0, row, 1, 1 );
		( (LabelComponent)component ).setCaption( getApplication().getCaption( "Document", field ) + ": " );
		install( component );
		component = createViewComponent( (byte)3, field, 1, row, 2, 1 );
		install( component );
		return row + 1;
	}


	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {

		// The view comes from the event; its document holds the form values.
		View view = (View)e.getSource();
		Application application = view.getApplication();

		if( e.getActionCommand().equals( "Cancel" ) ) {
			application.close( view );
		}
		else if( e.getActionCommand().equals( "Create" ) ) {

			Document data = view.getDocument();
			// An empty Method becomes an empty string and falls through to the final error branch.
			String method = data.getValue( "Method" ).isNull() ? "" : data.stringValue( "Method" );
			Document project = null;
			String error = null;

			if( method.equals( ProjectCreationConfig.MANUAL ) ) {
				// The manual project is shown unsaved at once; no error dialog can occur on this
				// path.
				project = newProject( application, data );
				application.close( view );
				application.showDocument( project );
				return;
			}
			else if( method.equals( ProjectCreationConfig.TEMPLATE ) ) {
				if( data.getValue( "TemplateProject" ).isNull() ) {
					error = "Please choose a template project";
				}
				else {
					// The template project is loaded without access control.
					project = createFromTemplate( application, data.followLink( "TemplateProject", false ), data );
				}
			}
			else if( method.equals( ProjectCreationConfig.MS_PROJECT ) ) {
				File file = getImportFile( data );
				// getImportFile returns null for an empty field or for a name outside the template
				// directory; both end in the same error.
				if( file == null || !file.isFile() ) {
					error = "unable to find import file";
				}
				else {
					project = createFromMsProject( application, file, data );
				}
			}
			else {
				error = "Please choose how the project is created";
			}

			if( error != null ) {
				// The message is passed as a caption key of ProjectCreator, and the view stays
				// open so the input can be corrected.
				view.showDialog( new ViewDialog( (byte)2,
					application.getCaption( "ProjectCreator", error ), null ) );
				return;
			}
			// Reached only after a project was created and saved.
			application.close( view );
			application.show( project );
		}
	}


	/**
	 * A new project with the key and description given in the view.
	 */
	private Document newProject( Application application, Document data ) {
		Document project = application.createDocument( "Project" );
		setKeyAndDescription( project, data );
		return project;
	}


	/**
	 * Sets the key and the description given in the view, where they are given.
	 */
	private void setKeyAndDescription( Document project, Document data ) {
		// A blank key is not set, leaving the key to the project's numbering; a given key is
		// trimmed.
		if( !data.getValue( "Project" ).isNull() && data.stringValue( "Project" ).trim().length() > 0 ) {
			project.setValue( "Project", data.stringValue( "Project" ).trim() );
		}
		// The description is copied only if the Project type has that field.
		if( !data.getValue( "Description" ).isNull() && project.hasValue( "Description" ) ) {
			project.setValue( "Description", data.getValue( "Description" ) );
		}
	}


	/**
	 * Copies the template project (all fields but keys, hierarchy links and collections) and its
	 * own jobs (all fields but the key and collections) into a new, saved project.
	 */
	private Document createFromTemplate( Application application, Document template, Document data )
		throws Exception {

		Document project = application.createDocument( "Project" );
		// Key and hierarchy links are not copied, so the new project is not placed under the
		// template's parent.
		copyFields( template, project, new String[] { "Project", "ParentProject", "TopProject" } );
		setKeyAndDescription( project, data );
		// The project is saved before any job is created; each job is then linked to it and saved
		// on its own, so a failure part way leaves the project and the jobs saved so far.
		project.save( true );

		// Only the template's own jobs are copied, not those of its sub projects.
		CollectionDocument jobs = new Project( template ).getJobs( false, false );
		for( int i = 0; i < jobs.getDocumentCount(); i++ ) {
			Document job = application.createDocument( "Job" );
			// Job key and project link are skipped; the link is then set to the new project.
			copyFields( jobs.getDocument( i ), job, new String[] { "Job", "Project" } );
			job.setValue( "Project", project.createDocumentLink() );
			job.save( true );
		}
		return project;
	}


	/**
	 * Creates a saved project and one saved job per task of a Microsoft Project XML file that is
	 * not a summary task.
	 */
	private Document createFromMsProject( Application application, File file, Document data )
		throws Exception {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External entities and external DTDs are switched off and entity references are not
		// expanded, so parsing reads nothing beyond the file itself.
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		factory.setExpandEntityReferences( false );
		org.w3c.dom.Document xml = factory.newDocumentBuilder().parse( file );

		Document project = newProject( application, data );
		// Only when the form gave no description does the root element's Name, or else its Title,
		// become the description.
		if( data.getValue( "Description" ).isNull() && project.hasValue( "Description" ) ) {
			String name = childText( xml.getDocumentElement(), "Name" );
			if( name == null ) {
				name = childText( xml.getDocumentElement(), "Title" );
			}
			if( name != null ) {
				project.setValue( "Description", name );
			}
		}
		project.save( true );

		// getElementsByTagName finds Task elements at any depth, in document order.
		NodeList tasks = xml.getElementsByTagName( "Task" );
		for( int i = 0; i < tasks.getLength(); i++ ) {
			Element task = (Element)tasks.item( i );
			// Tasks whose Summary is 1 get no job.
			if( "1".equals( childText( task, "Summary" ) ) ) {
				continue;
			}
			Document job = application.createDocument( "Job" );
			job.setValue( "Project", project.createDocumentLink() );
			String name = childText( task, "Name" );
			if( name != null && job.hasValue( "Description" ) ) {
				job.setValue( "Description", name );
			}
			DateTime start = parseDate( childText( task, "Start" ) );
			if( start != null && job.hasValue( "BeginDatePlanning" ) ) {
				job.setValue( "BeginDatePlanning", start );
			}
			DateTime finish = parseDate( childText( task, "Finish" ) );
			if( finish != null && job.hasValue( "EndDatePlanning" ) ) {
				job.setValue( "EndDatePlanning", finish );
			}
			String work = childText( task, "Work" );
			if( work != null && job.hasValue( "EstimatedTime" ) ) {
				// Work is read as an ISO-8601 duration. Example: PT8H30M0S is 30600 seconds, so
				// EstimatedTime becomes 8.5 hours. Text that Duration.parse rejects throws and
				// stops the import, and the jobs saved so far remain.
				job.setValue( "EstimatedTime", Duration.parse( work ).getSeconds() / 3600.0 );
			}
			job.save( true );
		}
		return project;
	}


	private File getImportFile( Document data ) {
		if( data.getValue( "ImportFile" ).isNull() ) {
			return null;
		}
		String directory = config.getTemplateDirectory();
		String name = data.stringValue( "ImportFile" );
		if( directory == null || directory.trim().length() == 0 ) {
			// Without a template directory, the name is resolved by Fullname.fullname on its own.
			return new File( Fullname.fullname( name ) );
		}
		File dir = new File( Fullname.fullname( directory ) );
		File file = new File( dir, name );
		// Both paths are made absolute and normalized before comparing; a name such as
		// ../other.xml leads outside the directory and yields null.
		if( !file.toPath().toAbsolutePath().normalize().startsWith( dir.toPath().toAbsolutePath().normalize() ) ) {
			return null;
		}
		return file;
	}


	/**
	 * Copies the fields of one document to another of a type with the same fields, except the
	 * named fields and collections.
	 */
	private static void copyFields( Document from, Document to, String[] except ) {
		for( int i = 0; i < from.size(); i++ ) {
			String name = from.getName( i );
			boolean skip = false;
			for( String field : except ) {
				skip |= field.equals( name );
			}
			Value value = from.getValue( name );
			// Besides the names in except, fields the target type lacks, empty values and
			// collections are skipped.
			if( skip || !to.hasValue( name ) || value == null || value.isNull()
				|| value.getType() == Value.COLLECTION ) {
				continue;
			}
			to.setValue( name, new Value( value ) );
		}
	}


	private static String childText( Element parent, String tag ) {
		NodeList children = parent.getChildNodes();
		for( int i = 0; i < children.getLength(); i++ ) {
			// Only direct children are searched; the first match's trimmed text is returned, and
			// null when there is none.
			if( children.item( i ) instanceof Element && ( (Element)children.item( i ) ).getTagName().equals( tag ) ) {
				return children.item( i ).getTextContent().trim();
			}
		}
		return null;
	}


	private static DateTime parseDate( String text ) {
		if( text == null || text.length() == 0 ) {
			return null;
		}
		// The text must be a local date and time without a zone, as LocalDateTime.parse expects;
		// it is placed in the system default time zone.
		LocalDateTime local = LocalDateTime.parse( text );
		return new DateTime( Date.from( local.atZone( ZoneId.systemDefault() ).toInstant() ) );
	}
}
