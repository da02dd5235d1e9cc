package de.norvovex.modules.absence2ical;

import com.infodesire.v20.BSM;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;

/**
 * What shall happen for deleted documents?
 */
public enum DeleteAction {

    /**
     * Ignore skips deleted documents in the module; Send and LogAndFileOnly both collect them
     * there the same way.
     */
    Ignore,
    Send,
    LogAndFileOnly;

    /**
     * Constant names become the stored values of this collection, so renaming one changes what
     * gets registered.
     */
    public static final String COLLECTION_NAME = "Absence2iCal_DeleteActions";


    /**
    * Registers the {@link #COLLECTION_NAME} collection within the given application's
    * data store.
    * @param application
    * @param forServer true, if server equivalent should be set in addition; false, if not.
    */
    public static void registerCollection( Application application, boolean forServer ) {
      // Registration happens only once; an existing collection keeps its old values even if
      // constants are added.
      ValueList collection = BSM.getCollection( application, COLLECTION_NAME );
      if ( collection == null ) {
        collection = new ValueListImpl();
        
        for ( DeleteAction deleteAction : DeleteAction.values() ) {
          collection.add( new Value( deleteAction.name() ) );
        }
        
        BSM.setCollection( application, COLLECTION_NAME, collection, true );
      }
    }
}
