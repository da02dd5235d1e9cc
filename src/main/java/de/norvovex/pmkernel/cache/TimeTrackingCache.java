/*
 * Looks up the TimeBit documents of a job by querying on its Job link, sorted ascending by Date.
 * An instance made with the public constructor keeps each result per job link, while NO_CACHE
 * queries every time.
 */
package de.norvovex.pmkernel.cache;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

import de.norvovex.pmkernel.DocumentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TimeBit documents of jobs, by job. NO_CACHE reads them anew on every call.
 */
public class TimeTrackingCache {

	/**
	 * Keeps nothing.
	 */
	public static final TimeTrackingCache NO_CACHE = new TimeTrackingCache( false );

	private final boolean keep;

	private final Map<DocumentLink, List<Document>> timeBits = new HashMap<DocumentLink, List<Document>>();

	public TimeTrackingCache() {
		this( true );
	}

	private TimeTrackingCache( boolean keep ) {
		this.keep = keep;
	}

	/**
	 * The TimeBits tracked on the job, ascending by Date.
	 */
	public List<Document> getTimeBits( Document job ) {
		DocumentLink link = job.createDocumentLink();
		if ( keep ) {
			// Only the map access is locked and the query below runs outside it, so two first
			// calls for one job may both query, and the later put replaces the earlier list.
			synchronized ( timeBits ) {
				List<Document> cached = timeBits.get( link );
				if ( cached != null )
					return cached;
			}
		}
		List<Document> result = new ArrayList<Document>();
		Application application = job.getApplication();
		Query query = Query.create( false, DocumentType.TIME_BIT );
		query.add( Query.exp( "Job", "=", new Value( link ) ) );
		query.sort( "Date", true );
		try {
			CollectionDocument found = application.performQuery( query );
			for ( int i = 0; i < found.getDocumentCount(); i++ )
				result.add( found.getDocument( i ) );
		} catch( Exception ex ) {
			application.log( ex );
		}
		if ( keep ) {
			synchronized ( timeBits ) {
				timeBits.put( link, result );
			}
		}
		return result;
	}
}
