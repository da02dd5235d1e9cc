package de.norvovex.modules.absence2ical;

import com.infodesire.v20.BSM;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;

/**
 * How the iCal message will get attached to a mail.
 */
public enum Attaching {
    /**
     * The constant names are stored as collection values, so renaming a constant changes what is
     * registered.
     */
    INLINE,
    FILE_ATTACHMENT;

  public static final String COLLECTION_NAME = "Absence2iCal_Attaching";


  
  /**
   * Registers the {@link #COLLECTION_NAME} collection within the given application's
   * data store.
   * @param application
   * @param forServer true, if server equivalent should be set in addition; false, if not.
   */
  public static void registerCollection( Application application, boolean forServer ) {
    // Registers only when the collection is absent. An existing collection is left as is, so
    // constants added later do not appear in it.
    ValueList collection = BSM.getCollection( application, COLLECTION_NAME );
    if ( collection == null ) {
      collection = new ValueListImpl();
      
      for ( Attaching attaching : Attaching.values() ) {
        collection.add( new Value( attaching.name() ) );
      }
      
      BSM.setCollection( application, COLLECTION_NAME, collection, true );
    }
  }
}
