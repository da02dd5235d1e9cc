/*
 * Caches Holyday documents per Filiale in memory. getHolidays queries the datastore once per
 * Filiale and keeps the result. clear drops one Filiale's entry so that the next call reads it
 * again. Both methods lock on the cache object.
 */
package de.norvovex.multiclient;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The holidays of each Filiale: the Holyday documents (Filiale, DateBegin, DateEnd, HalfDay),
 * read on first use and kept until clear(filiale).
 */
public class HolidayCache {

	private final Application application;

	/**
	 * Keyed by the Filiale value; an entry stays until clear removes it.
	 */
	private final Map<String, List<Document>> holidays = new HashMap<String, List<Document>>();

	public HolidayCache( Application application ) {
		this.application = application;
	}

	/**
	 * The holidays of the Filiale.
	 */
	public synchronized List<Document> getHolidays( String filiale ) {
		List<Document> result = holidays.get( filiale );
		// An empty result is stored too, so a Filiale without holidays is not queried again.
		if ( result == null ) {
			result = new ArrayList<Document>();
			// The query runs while the lock is held, so other callers wait until it is done.
			Query query = Query.create( false, "Holyday" );
			query.add( Query.exp( "Filiale", "=", new Value( filiale ) ) );
			CollectionDocument found = application.performQuery( query );
			for ( int i = 0; i < found.getDocumentCount(); i++ )
				result.add( found.getDocument( i ) );
			// The cached list itself is returned, so all callers share it and a change made by one
			// is seen by the next.
			holidays.put( filiale, result );
		}
		return result;
	}

	/**
	 * Drops the holidays of the Filiale, so they are read again on next use.
	 */
	public synchronized void clear( String filiale ) {
		// Removes only the map entry; lists already handed out keep their documents.
		holidays.remove( filiale );
	}
}
