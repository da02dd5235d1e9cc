package de.norvovex.tracking_2;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.IncludeExclude;
import com.infodesire.v20.util.SimpleCompoundKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one TableTemplate per table name plus an invisible "Shadow_" twin. It also holds the
 * allow/deny rules that decide which tables take an entry of a given type and name.
 */
public class TimeTrackerModelImpl implements TimeTrackerModel, TimeTrackerConstants {

    
    private Map<String,TableTemplate> templates = new HashMap<>();

	/**
	 * Maps a name to its type; on a conflicting addName the latest type wins.
	 */
	private Map<String, TTType> allNames = new HashMap<>();

	/**
	 * Rules are keyed by (table, type, name); "*" and TTType.ANY become IncludeExclude.ANY.
	 */
	private IncludeExclude allowDeny = new IncludeExclude();

	private Set<TTType> allDefinedTypes = new HashSet<>();
	
	/**
	 * Holds findTables results per (type, entry name). Entries are added on first lookup and never
	 * removed by this class.
	 */
	private Map<SimpleCompoundKey,List<String>> tablesCache = new HashMap<>();
	
	/**
	 * Null until setColorization is called.
	 */
	private Colorization colorization;
	
	
	
	private TableTemplate getTemplate( String templateName ) {
		
		return templates.get( templateName );
	}

	
    
	/**
	 * Retrieve attribute from table or null, if attribute does not exists
	 *
	 * @param tableName name of table, i.e. "Project Presence" or "Present", ...
	 * @param attribute name of attribute
	 * @return attributes value
	 */
	@Override
	public String getTableAttribute( String tableName, String attribute ) {

		TableTemplate template = templates.get( tableName );
		if( template == null )
			return null;
		return template.get( attribute );
	}
    
	
	/**
	 * Should the table be caused to be visible?
	 */
	@Override
	public boolean isTableVisible( String tableName ) {
		// Only the exact value "0" hides a table. A missing attribute or any other text, e.g.
		// "false", counts as visible.
		String visible = getTableAttribute( tableName, "Visible" );
		return( visible == null || !visible.equals( "0" ) );
	}
	
	
	/**
	 * Priority of table (used for e.g. lookup of employee/project for presence)
	 *
	 * @param tableName name of table, i.e. "Project Presence" or "Present", ...
	 * @param timeMode MODE_...
	 * @return priority
	 */
	@Override
	public Integer getPriorityForTimeMode( String tableName, byte timeMode ) {
		
		TableTemplate template = templates.get( tableName );
		// Unknown tables and "Present" always get priority 0, whatever the mode.
		if( template == null || tableName.equals( "Present" ) )
			return new Integer( 0 );
		
		return template.getPriorityForTimeMode( timeMode );
	}
	
	
	/**
	 * Retrieve all templates in no specific order
	 * 
	 * @return
	 */
	public Collection<TableTemplate> getTemplates() {

		// Live view of the map, so templates added later show up in it.
		return templates.values();
	}
	
	

	public String toString() {
		
		return "TimeTrackerModel: "+templates; 
	}

		
	
	/**
	 * Add entry for Include/Exclude
	 * 
	 * @param allow
	 * @param tableName
	 * @param type
	 * @param entryName
	 */
	private void allowDeny( boolean allow, String tableName, TTType type, String entryName ) {
		
		Object tableKey = tableName;
		if( tableName.equals( "*" ) )
			tableKey = IncludeExclude.ANY;
		
		Object typeKey = type;
		// Compared by identity, so only TTType.ANY itself becomes the wildcard.
		if( typeKey == TTType.ANY )
			typeKey = IncludeExclude.ANY;
		
		Object nameKey = entryName;
		if( entryName.equals( "*" ) )
			nameKey = IncludeExclude.ANY;
		
		SimpleCompoundKey allowDenyKey = new SimpleCompoundKey( tableKey, typeKey, nameKey );
		if( allow )
			allowDeny.include( allowDenyKey );
		else
			allowDeny.exclude( allowDenyKey );
		
		// Wildcard rules do not add to the set of defined types.
		if( type != TTType.ANY )
			allDefinedTypes.add( type );
	}



	/**
	 * Find tables matching type and entryName
	 * 
	 * @param type
	 * @param entryName
	 * @return
	 */
	public List<String> findTables( TTType type, String entryName ) {
		
		// The table name is not part of this key, since the result lists all matching tables.
		SimpleCompoundKey key = new SimpleCompoundKey( type, entryName );
		
		List<String> result = tablesCache.get( key );
		if( result == null ) {
            result = new ArrayList<String>();
    		for( TableTemplate template : templates.values() ) {
    			if( handles( template.getName(), type, entryName ) ) {
    				result.add( template.getName() );
    			}
    		}
    		// The same list object is handed to every later caller with this key, so callers must
    		// not modify it.
    		tablesCache.put( key, result );
        }
		return result;
	}
	
	
	/**
	 * Check if table handles given type/entry
	 * @param tableName
	 * @param type
	 * @param name
	 * @return
	 */
	private boolean handles( String tableName, TTType type, String name ) {
	
		return allowDeny.evaluate( new SimpleCompoundKey( tableName, type, name ) );
	}
	
	
	
	/**
	 * Create templates from given list of tables.
	 * 
	 * @param allTables
	 */
	public void createTemplates( Application application, ValueList allTables ) {

		for( int i = 0; i < allTables.size(); i++ ) {
			
			// Entries that are not document links are skipped.
			DocumentLink tableLink = allTables.get( i ).documentLinkValue();
			if( tableLink != null ) {
				tableLink.setAccessControl( false ); // load regardless of access rights
				Document table = tableLink.checkDocument();
				try {
                    createTemplate( table );
                }
                catch( ClassNotFoundException ex ) {
                    application.log( ex, "Problem in table definition: "+table.debug() );
                }
			}
		}
        
        // Shadow tables for all tables
        Set<String> templateNames = new HashSet<String>( templates.keySet() ); // avoid ConcurrentModificationException
        // Runs after all tables are loaded, so the set holds only tables from allTables, never
        // their shadows.
        for( String tableName : templateNames ) {
            
    		// "Existence" pseudo nametype for all tables
    		allowDeny( true, tableName, TTType.CUSTOM, "Existence_"+tableName );
            
        	// The shadow of table "X" is "Shadow_X". It accepts CUSTOM items "Existence_X" and
        	// "Hidden_X", and through createTemplate also every rule of X.
        	TableTemplate template = new TableTemplate( "Shadow_"+tableName );
        	templates.put( "Shadow_"+tableName, template );
    		
    		allowDeny( true, "Shadow_"+tableName, TTType.CUSTOM, "Existence_"+tableName );
    		allowDeny( true, "Shadow_"+tableName, TTType.CUSTOM, "Hidden_"+tableName );
            
            // Registers both pseudo names as CUSTOM so getType resolves them.
            addName( application, "Existence_"+tableName, TTType.CUSTOM );
            addName( application, "Hidden_"+tableName, TTType.CUSTOM );
        	
        	// Shadow tables are never shown; see isTableVisible.
        	getTemplate( "Shadow_"+tableName ).set( "Visible", "0" );
        }
        
	}

	
	
	/**
	 * Create template for one table definition
	 * 
	 * @param tableDoc
	 * @throws ClassNotFoundException
	 */
	
	private void createTemplate( Document tableDoc ) throws ClassNotFoundException {
		
        String tableName = tableDoc.stringValue( "Name" );
		TableTemplate template = new TableTemplate( tableName );
        // Stored before its fields are read, so a definition that throws later still leaves a
        // template, which also gets a shadow.
        templates.put( tableName, template );
        

        for( int i = 0; i < tableDoc.size(); i++ ) {
            
            String fieldName = tableDoc.getName( i );
            // "Name" is the key and "Elements" holds the rules, so neither becomes an attribute.
            if( fieldName.equals( "Name" ) || fieldName.equals( "Elements" ) )
                continue;
            
            String value = tableDoc.stringValue( i );
            // Fields without a string value are not stored, so getTableAttribute returns null for
            // them.
            if( value != null ) {
            	getTemplate( tableName ).set( fieldName, value );
            }
        }

        

        // parse include/exclude entries
			ValueList elements = tableDoc.collectionValue( "Elements" );

			for( int j = 0; j < elements.size(); j++ ) {
				DocumentLink elementLink = elements.get( j ).documentLinkValue();
				// Unlinked entries are skipped.
				if( elementLink == null )
					continue;

				elementLink.setAccessControl( false );
				Document element = elementLink.checkDocument();

				boolean allow = element.booleanValue( "Allow" );
				TTType type = TTType.forName( element.stringValue( "Type" ) );
				String item = element.stringValue( "Item" );

				allowDeny( allow, tableName, type, item );
				// Each rule is mirrored onto the shadow table, so both tables accept the same
				// entries.
				allowDeny( allow, "Shadow_"+tableName, type, item );
			}
    }
	


	
	
	/**
	 * Add a name and an associated type. In case this name has been added before with a different type,
	 * it is an error.	    	
	 * 
	 * @param name
	 * @param type
	 */
	public void addName( Application application, String name, TTType type ) {
		
		TTType storedType = allNames.get( name );
		// A name seen with another type is logged, not rejected; the put below still replaces the
		// old type.
		if( storedType != null && storedType != type ) {
			
            application.log( new Exception( "TimeTracker: item \""+name+"\" of type \""+type+"\" is also of type \""+storedType+"\"" ) );
		}
		allNames.put( name, 
						type );
	}
	
	
	

	/**
	 * Map name to a TTType
	 * 
	 * @param name
	 * @return
	 */
	public TTType getType( String name ) {
		
		// A null name yields null without touching the map.
		if( name == null )
			return null;
		
		else
			return allNames.get( name );
	}
	
	
	
	/**
	 * Retrieve all types for that rules exist
	 * 
	 * @return
	 */
	public Set<TTType> getAllDefinedTypes() {
		
		// Returns the internal set, not a copy, so changes made by callers affect the model.
		return allDefinedTypes;
	}


	/**
	 * Retrieve time tracker colorization definition
	 * @return
	 */
	public Colorization getColorization() {
		
		return colorization;
	}


	/**
	 * Set time tracker colorization definition
	 * @param colorization
	 */
	public void setColorization(Colorization colorization) {
		this.colorization = colorization;
	}
	
	
	
}
