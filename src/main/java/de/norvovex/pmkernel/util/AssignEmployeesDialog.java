/*
 * Shows a form where the user picks all employees or the project team, selects employees and
 * presses Apply. The form is backed by a fresh in-memory document that holds the option, the
 * employee list and a hidden link back to the project. The action listener works only through that
 * document. Changing the option swaps the employee list's source between the "Employees" query and
 * a collection built from the project team. Apply creates and saves one Job per project process
 * and selected employee, closes the view and reports the created jobs.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.event.ActionEvent;
import java.util.Iterator;

public class AssignEmployeesDialog extends View {

	/**
	 * Collects the description of every job saved by createJobs, for makeMassage to list. It is
	 * never cleared.
	 */
	ValueList createdDocuments = null;

	public AssignEmployeesDialog( Document project ) {

		super(project.getApplication());
		createdDocuments = new ValueList();
		setName( application.getCaption( "Application", "Assign employees to processes" ) );
		setCaption( application.getCaption( "Application", "Assign employees to processes" ) );
		// install replaces the view's document and clears its components, so it must run before
		// redisplay.
		install(project);
		redisplay();

	}

	private void install(Document project) {

		ViewComponent c;
		CollectionManager collectionManager = application.getCollectionManager();
		// The form's values live in this document, not in the project. The project is reached
		// later only through the hidden "Project" link.
		Document data = new Document( application );
		this.setDocument( data );
		clear();
		setName( application.getCaption("Application", "Assign employees to processes"));
		setCaption( application.getCaption( "Application", "Assign employees to processes"));

		setComponentSpacing( 5 );

		// If any addValue meets a duplicate name, the remaining setup lines in this block are
		// skipped without notice.
		try {
			//create options

			ValueList options = new ValueList();
			options.add(new Value("All Employees"));
			options.add(new Value("Project Team"));
			// Registers the option list as a named collection in the application's collection
			// manager, so the option field can refer to it by name.
			collectionManager.setCollection("AssignEmployeesOptions",options );


			data.addValue("AssignEmployeesOptions",(byte) 0,false);
			data.setProperty("AssignEmployeesOptions","Collection", new Value("AssignEmployeesOptions"));
			data.setProperty("AssignEmployeesOptions","OnConfirm",new Value("actionEvent:OnConfirm_Option"));
			// The initial choice "All Employees" matches the Query property set on Employees
			// below, so the list starts with the query's results.
			data.setValue("AssignEmployeesOptions","All Employees");

			data.addValue("Employees",(byte) 7,false);
			data.setProperty("Employees","Query", new Value("Employees"));
			data.setProperty("Employees","ShowListTag", new Value(true));
			data.setProperty("Employees","DefaultType", new Value("DOCUMENT_LINK"));
			data.setProperty("Employees","AllowedDocumentType", new Value("Employee"));
			data.setProperty("Employees","ShowNew", new Value(false));
			data.setProperty("Employees","ShowCopy", new Value(false));
			data.setProperty("Employees","ShowCut", new Value(false));
			data.setProperty("Employees","ShowPaste", new Value(false));
			data.setProperty("Employees","ShowGoto", new Value(false));
			data.setProperty("Employees", "DefaultExpanded", new Value(true));
			data.setProperty("Employees","ShowRemove", new Value(true));

			// Stored hidden so the listener can follow it back to the project.
			data.addValue("Project",new Value(project.createDocumentLink()),false);
			data.setProperty("Project","Visible" , new Value("0"));

		} catch(DuplicateValueException e){
			//ignore

		}

		redisplay();
		int row = 1;

		// Component width is 1 when gui5 is true and 2 otherwise.
		int width = ( application.gui5() ? 1 : 2 );

		// The option field goes in column 1. The employee list and the button go in column 0.
		c = createViewComponent( (byte) 3, "AssignEmployeesOptions", 1, row, width, 1 );
		row++;


		c = createViewComponent( (byte) 3,"Employees",0,row,width,1);
		row++;


		c = createViewComponent( (byte) 2,"Button_Apply",0, row, width, 1);
		((LabelComponent)c).setCaption( application.getCaption("Application", "Apply" ) );
		((ButtonComponent)c).setOnAction("actionEvent:Apply");

		// The listener reads the application, document and project from the event's source view,
		// not from the constructor's arguments.
		this.setActionListener( new ExtendedActionListener() {

			public void actionPerformed(ActionEvent e) throws Exception {
				View view = ((View)e.getSource());
				Application application=view.getApplication();
				Document data = view.getDocument();
				Document project = data.followLink("Project");
				// "Apply" and "OnConfirm_Option" match the "actionEvent:" values set on the button
				// and on the option field.
				if(e.getActionCommand().equals("Apply")){
					createJobs(application,project.collectionValue("Processes"),data.collectionValue("Employees"));
					// The view is closed before the message is built, so showInfo goes to whatever
					// view is current after the close.
					application.close(view);
					makeMassage();
				}else if(e.getActionCommand().equals("OnConfirm_Option")){
					if(data.getValue("AssignEmployeesOptions").equals(new Value("Project Team"))){
						CollectionManager collectionManager = application.getCollectionManager();
						// For a project value "P-7" the collection is named "ProjectTeam_P-7". It
						// is re-registered with the current team on each switch.
						String projectTeamName = "ProjectTeam_"+project.stringValue("Project");
						ValueList projectTeam = project.collectionValue("ProjectTeam");

						collectionManager.setCollection(projectTeamName,projectTeam);


						// Removes the query before setting the collection so the employee list has
						// one source. The else branch does the reverse.
						Value query= data.getProperty("Employees","Query");
						if(query!=null){
							data.removeProperty(data.getIndex("Employees"),"Query");
						}
						data.setProperty("Employees","Collection",new Value(projectTeamName));
					}else{
						Value collection = data.getProperty("Employees","Collection");
						if(collection!=null){
							data.removeProperty(data.getIndex("Employees"),"Collection");
						}
						data.setProperty("Employees","Query",new Value("Employees"));

					}
					view.redisplay();
				}

			}
		});
	}

	/**
	 * Nested loops create processes times employees jobs: 3 processes and 2 employees give 6. Each
	 * job copies Project, Occupation, Description and ProcessId from its process. A datastore or
	 * application exception ends all remaining iterations. Jobs already saved stay saved, and
	 * their descriptions are still listed.
	 */
	private void createJobs(Application application, ValueList processes, ValueList employees) {

		try {
			Iterator processIter = processes.iterator();
			while (processIter.hasNext()) {
				Value process = (Value)processIter.next();
				Document processDoc = application.load(process.documentLinkValue());
				Iterator employeesIter = employees.iterator();
				while (employeesIter.hasNext()) {
					Value emp = (Value)employeesIter.next();
					Document newJob = application.create("Job");
					newJob.setValue("Project", processDoc.getValue("Project"));
					newJob.setValue("Occupation", processDoc.getValue("Occupation"));
					newJob.setValue("Description", processDoc.getValue("Description"));
					newJob.setValue("ProcessId", processDoc.getValue("ProcessId"));
					newJob.setValue("EstimatedTime", "0");
					newJob.setValue("Employee", emp.documentLinkValue());
					newJob.save(true, false);
					// Records each job right after it is saved, so the message lists only saved
					// jobs.
					createdDocuments.add(newJob.getDescription());
				}
			}
		} catch (DataNotFoundException e) {
			application.log(e);
		} catch (DatastoreException e) {
			application.log(e);
		} catch (ApplicationException e) {
			application.log(e);
		}
	}

	/**
	 * Builds a localized "Created documents" heading followed by one job description per line.
	 * With no jobs it shows just the heading.
	 */
	private void makeMassage(){
		String message = "";
		String language = application.getLanguage();
		LocalizedString c = new LocalizedString("Application","Created documents");
		String text = c.toStringThis(language);
		message = message + text + ": ";
		Iterator iter  = createdDocuments.iterator();
		while(iter.hasNext()){
			message = message + "\n" + iter.next();
		}

		application.getCurrentView().showInfo(message);
	}

}
