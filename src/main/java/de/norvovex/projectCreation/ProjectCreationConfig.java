/*
 * Supplies the project creation settings: the template directory and the list of creation methods
 * to offer. Nothing is cached; each getter reads the ProjectCreation customization anew through
 * getConfigDocument, so a changed customization applies on the next call.
 */
package de.norvovex.projectCreation;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.Projectile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The configuration of project creation, a component of the application. It is read, at each
 * call, from the customization "ProjectCreation" of Projectile:
 * <ul>
 * <li>TemplateDirectory: the directory of the files projects are created from (relative to the
 * working directory);</li>
 * <li>ImportOptions: the ways of creating a project that are offered, a collection of texts or one
 * text separated by ";" or ",". Without it all ways this class knows are offered.</li>
 * </ul>
 */
public class ProjectCreationConfig {

	/** Creating an empty project. */
	public static final String MANUAL = "Manual";

	/** Creating a project as a copy of a template project and its jobs. */
	public static final String TEMPLATE = "Template";

	/** Creating a project from a Microsoft Project XML file. */
	public static final String MS_PROJECT = "MSProject";

	/**
	 * The fallback list of options, in the order they are offered.
	 */
	private static final String[] ALL_OPTIONS = { MANUAL, TEMPLATE, MS_PROJECT };

	private Application application;

	public ProjectCreationConfig( Application application ) {
		this.application = application;
	}


	/**
	 * The customization document, null if there is none.
	 */
	public Document getConfigDocument() {
		Projectile projectile = (Projectile)application.getComponentOfType( Projectile.class );
		// Returns null also when no Projectile component is registered.
		return projectile == null ? null : projectile.getCustomization( "ProjectCreation" );
	}


	/**
	 * The template directory, null if none is configured.
	 */
	public String getTemplateDirectory() {
		Document config = getConfigDocument();
		if( config == null || !config.hasValue( "TemplateDirectory" )
			|| config.getValue( "TemplateDirectory" ).isNull() ) {
			return null;
		}
		return config.stringValue( "TemplateDirectory" );
	}


	/**
	 * The ways of creating a project that are offered.
	 */
	public Collection<Value> getImportOptions() {
		List<Value> options = new ArrayList<Value>();
		Document config = getConfigDocument();
		// Once ImportOptions is set, its list is returned as found, even when empty, without the
		// fallback; names are kept as written, so unknown ones appear too.
		if( config != null && config.hasValue( "ImportOptions" ) && !config.getValue( "ImportOptions" ).isNull() ) {
			Value value = config.getValue( "ImportOptions" );
			if( value.getType() == Value.COLLECTION ) {
				ValueList list = value.collectionValue();
				for( int i = 0; i < list.size(); i++ ) {
					// Each element of the collection is taken as text.
					options.add( new Value( list.get( i ).stringValue() ) );
				}
			}
			else {
				// Example: "Manual; Template,,MSProject" gives Manual, Template and MSProject;
				// each piece is trimmed and blank pieces are dropped.
				for( String option : value.stringValue().split( "[;,]" ) ) {
					if( option.trim().length() > 0 ) {
						options.add( new Value( option.trim() ) );
					}
				}
			}
			return options;
		}
		for( String option : ALL_OPTIONS ) {
			options.add( new Value( option ) );
		}
		return options;
	}
}
