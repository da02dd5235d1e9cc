package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Lookups answer from what createTemplates and addName have registered.
 */
public interface TimeTrackerModel {

	/**
	 * Retrieve attribute from table or null, if attribute does not exists
	 *
	 * @param tableName name of table, i.e. "Project Presence" or "Present", ...
	 * @param attribute name of attribute
	 * @return attributes value
	 */
	public String getTableAttribute( String tableName, String attribute );


	
	/**
	 * Constructs the model from all defined tables
	 *
	 * @param application
	 * @param allTables
	 */
	public void createTemplates( Application application, ValueList allTables );


	/**
	 * Retrieve all types rules were defined for
	 *
	 * @return
	 */
	Set<TTType> getAllDefinedTypes();


	/**
	 * Create internal lookup model to direct entries to the right tables
	 *
	 * @param name
	 * @param type
	 */
	void addName( Application application, String name, TTType type );


	/**
	 * Find tables valid for ttType
	 *
	 * @param type
	 * @param entryName
	 * @return
	 */
	List<String> findTables( TTType type, String entryName );

	
	/**
	 * Should the table be caused to be visible?
	 *
	 * @param tableName
	 * @return
	 */
	boolean isTableVisible( String tableName );

	/**
	 * Priority of table (used for e.g. lookup of employee/project for presence)
	 *
	 * @param tableName name of table, i.e. "Project Presence" or "Present", ...
	 * @param timeMode MODE_...
	 * @return priority
	 */
	public Integer getPriorityForTimeMode( String tableName, byte timeMode );


	/**
	 * Retrieve all templates in no specific order
	 *
	 * @return
	 */
	Collection<TableTemplate> getTemplates();


	/**
	 * Map name to a TTType
	 *
	 * @param name
	 * @return
	 */
	TTType getType( String name );
	
	
	/**
	 * In TimeTrackerModelImpl this stays null until setColorization is called.
	 */
	Colorization getColorization();


	void setColorization( Colorization colorization );

    
}
