/*
 * Loads documents of one PluginType for projects within date ranges and caches them under
 * (project, period) keys, keeping one cache per type. getDocuments checks the cache and, on a
 * miss, calls load. load queries the default datastore with project, time and type-specific
 * expressions. LoadAndCache then places each result into the matching cache entries. getInstance
 * stores one loader per transaction, so its caches live as long as that transaction holds it.
 */
package de.norvovex.project.periodic;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.datastore.QueryIterator;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.CollectionUtils;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.range.SimpleRange;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The loader checks for the cache entry and, if not
 * found, reloads relevant records. A new transaction is NOT started.
 */
public class PeriodicProjectDataLoader {

	/**
	 * Larger project sets are split into batches of at most this many, and each batch is queried
	 * separately.
	 */
	private static final int MAX_PROJECTS_PER_QUERY = 20;
	
	private Application application;
	/**
	 * One Cache per PluginType, created on demand by getCache.
	 */
	private Map<PluginType,Cache> caches = new HashMap<PluginType,Cache>();

	public PeriodicProjectDataLoader( Application application ) {
		
		this.application = application;
	}

	
	/**
	 * Create list of projects to get documents for. If
	 * includeSubprojects is true, subprojects are included in this list.
	 * @param project
	 * @param includeSubprojects
	 * @return Collection of all projects to include
	 */
	public static List<Document> getProjects( Document project, boolean includeSubprojects ) {	
		
		// The given project comes first; subprojects from getSubprojects(true, false) follow only
		// when requested.
		List<Document> projects = new ArrayList<Document>();
		projects.add( project );
		if( includeSubprojects ) {
			for( Document subproject : new Project( project ).getSubprojects( true, false ) ) {
				projects.add( subproject );
			}
		}
		return projects;
	}

	/**
	 * Get records of a given project. Load records, if
	 * not in cache.
	 * 
	 * @param type
	 * @param project
	 * @param period
	 */
	public CollectionDocument getDocuments( PluginType type, Document project, Range<PureDate> period ) {
		
		CacheKey key = new CacheKey( project, period );
		CollectionDocument documents = this.getCache( type ).get( key );
		// On a miss only this project and period are loaded; load also fills the cache entry, so
		// the next call for the same key hits.
		if( documents == null ) {
			documents = this.load( type, this.getProjects( project, false ), Collections.singleton( period ) );
		}
		return documents;
	}


	/**
	 * Get cache for given type
	 * @param type
	 * @return private cache for this type
	 */
	private Cache getCache( PluginType type ) {
		
		// Synchronized so that concurrent callers cannot create two caches for the same type.
		synchronized( this.caches ) {
			
			Cache cache = this.caches.get( type );
			if( cache == null ) {
				cache = new Cache();
				this.caches.put( type, cache );
			}
			return cache;
		}
	}
	

	/** 
	 * Get records for all given projects in a given period.
	 * @param type
	 * @param projects
	 * @param period
	 */
	public CollectionDocument getDocuments( PluginType type, Collection<Document> projects, Range<PureDate> period ) {
	
		// Test, if all entries are in cache
		int cacheMiss = 0;
		// Counting stops at the sixth miss. For example, 10 projects with 3 misses lead to 3
		// single-project loads plus 7 cache hits.
		for( Document project : projects ) {
			CacheKey key = new CacheKey( project, period );
			CollectionDocument documents = this.getCache( type ).get( key );
			if( documents == null ) {
				cacheMiss = cacheMiss + 1;
				if( cacheMiss > 5 ) {
					break;
				}
			}
		}
		// More than five misses lead to one bulk load for all projects instead of one load per
		// project.
		if( cacheMiss > 5 ) {
			return this.load( type, projects, Collections.singleton( period ) );
		}
		// Merges the per-project collections; each entry comes from cache or from a single-project
		// load.
		CollectionDocument documents = new CollectionDocument( this.application );
		for( Document project : projects ) {
			documents.add( this.getDocuments( type, project, period ), false );
		}
		return documents;
	}

	
	/**
	 * Load all documents for the given period(s), project(s). Will split into different
	 * loads, if more than MAX_PROJECTS_PER_QUERY projects are the "target".
	 * @param projects
	 * @param periods
	 */
	public CollectionDocument load( PluginType type, Collection<Document> projects, Collection<Range<PureDate>> periods ) {

		// For example, 45 projects are loaded as batches of 20, 20 and 5, and each batch's results
		// are merged into one collection.
		if( projects.size() > MAX_PROJECTS_PER_QUERY ) {
			CollectionDocument allDocuments = new CollectionDocument( this.application );
			for( Collection<Document> projectPart : CollectionUtils.split( projects, MAX_PROJECTS_PER_QUERY ) ) {
				allDocuments.add( this.load( type, projectPart, periods ), false );
			}
			return allDocuments;
		}
		// Retrieve everything within time range from datastore...
		PureDate min = null;
		PureDate max = null;
		// Finds the earliest low value and the latest high value over all periods. The query then
		// covers that whole span, and LoadAndCache filters per period. Empty periods leave both
		// null and remove the time filter.
		for( Range<PureDate> period : periods ) {
			PureDate begin = period.getLowValue();
			PureDate end = period.getHighValue();
			if( min == null || begin.before( min ) ) {
				min = begin;
			}
			if( max == null || end.after( max ) ) {
				max = end;
			}
		}
		// For date-time types the upper bound moves one day later and is compared with "<". A
		// period ending on the 31st therefore matches entries up to 23:59 that day but not
		// midnight on the 1st.
		if( type.hasDateAndTime()  && J.notNull( max ) ) {
			max = max.addDays( 1 ); 
		}
		String startField = type.getStartField();
		String endField = type.getEndField();
		QueryExpression timeExpression = null;
		// Single-date types match when the start field lies within the bounds.
		if( endField == null ) {
			if( J.notNull( min ) && J.notNull( max ) ) {
				timeExpression = Query.and( 
					Query.exp( startField, ">=", new Value( min ) ),
					Query.exp( startField, type.hasDateAndTime() ? "<" : "<=", new Value( max ) )
				);
			}
			else if( J.notNull( min ) ) {
				timeExpression = Query.exp( startField, ">=", new Value( min ) );
			}
			else if( J.notNull( max ) ) {
				timeExpression = Query.exp( startField, type.hasDateAndTime() ? "<" : "<=", new Value( max ) );				
			}
		}
		else {
			// A document matches when its start lies in the range, or its end lies in the range,
			// or it starts before the range and ends after it.
			if( J.notNull( min ) && J.notNull( max ) ) {
				timeExpression = Query.or(
					Query.and(
						Query.exp( startField, ">=", new Value( min ) ),
						Query.exp( startField, type.hasDateAndTime() ? "<" : "<=", new Value( max ) )
					),
					Query.and(
						Query.exp( endField, ">=", new Value( min ) ),
						Query.exp( endField, type.hasDateAndTime() ? "<" : "<=", new Value( max ) )
					),
					Query.and(
						Query.exp( startField, "<", new Value( min ) ),
						Query.exp( endField, type.hasDateAndTime() ? ">=" : ">", new Value( max ) )
					)						
				);
			}
			else if( J.notNull( min ) ) {
				// With only a lower bound, a document matches if it has not ended before min.
				timeExpression = Query.exp( endField, ">=", new Value( min ) );
			}
			else if( J.notNull( max ) ) {
				// With only an upper bound, a document matches if it has started by max.
				timeExpression = Query.exp( startField, type.hasDateAndTime() ? "<" : "<=", new Value( max ) );				
			}
		}
		// One equality test per project, combined with OR, so one query covers the whole batch.
		List<QueryExpression> projectExpressions = new ArrayList<QueryExpression>();
		for( Document project : projects ) {
			projectExpressions.add( Query.exp( "Project", "=", new Value( project ) ) );
		}
		QueryExpression projectExpression = Query.or( projectExpressions );
		Query query = Query.create( false, type.getDocumentType() );
		query.add( projectExpression );
		if( timeExpression != null ) {
			query.add( timeExpression );
		}
		// For the invoicing types these expressions exclude preliminary billing periods.
		for( QueryExpression extraExpression : J.iterable( type.getExtraExpressions() ) ) {
			query.add( extraExpression );
		}
		// Cache the collection documents for each individual period/project pair!
		final CollectionDocument all = new CollectionDocument( this.application );
		// Every project and period pair gets an empty collection before the query, so pairs with
		// no matches are cached as empty and are not reloaded later.
		for( Range<PureDate> period : periods) {
			for( Document project : projects ) {
				CacheKey key = new CacheKey( project, period );
				this.getCache( type ).put( key, new CollectionDocument( this.application ) );
			}
		}
		// Read everything from the query. Ensure everything is cached.
		QueryIterator iterator = new LoadAndCache( periods, all, this.getCache( type ), type );
		// Results flow through the iterator; the returned collection holds only documents that
		// matched at least one period.
		this.application.getDefaultDatastore().query( query, iterator );
		return all;
	}


	/**
	 * Inner class, so it can reach the outer loader's application when it creates missing
	 * collections.
	 */
	class LoadAndCache implements QueryIterator {

		private Collection<Range<PureDate>> periods;
		private CollectionDocument all;
		private Cache cache;
		private String startField;
		private String endField;

		
		public LoadAndCache( Collection<Range<PureDate>> periods, CollectionDocument all, Cache cache, PluginType type ) {
		
			this.periods = periods;
			this.all = all;
			this.cache = cache;
			this.startField = type.getStartField();
			this.endField = type.getEndField();
		}
		
		@Override
		public boolean iterate( Document document, boolean accessRightsValidated ) {
			
			// Match the document's date or period against each
			// requested period and cache it per project and period.
			boolean include = false;
			// Single-date types: a document goes under every period that contains its start date.
			if( this.endField == null ) {
				PureDate date = new PureDate( document.dateTimeValue( startField ) );
				for( Range<PureDate> period : this.periods ) { 
					if( period.isInside( date ) ) {
						include = true;
						// The key comes from the document's own "Project" link, so the document
						// lands under the project it references.
						CacheKey key = new CacheKey( document.documentLinkValue( "Project" ), period );
						CollectionDocument collection = cache.get( key );
						// A new collection is created when cache.get finds no entry for the key.
						if( collection == null ) {
							collection = new CollectionDocument( PeriodicProjectDataLoader.this.application );
							cache.put( key, collection );																
						}
						collection.addDocument( document );
					}
				}
			}
			else {				
				// Documents with an end field are treated as inclusive ranges; a document
				// overlapping two periods is cached under both.
				PureDate begin = new PureDate( document.dateTimeValue( startField ) );
				PureDate end = endField == null ? null : new PureDate( document.dateTimeValue( endField ) );
				for( Range<PureDate> period : this.periods ) {
					boolean periodMatch;
					if( endField == null ) {
						periodMatch = period.isInside( begin );
					}
					else {
						SimpleRange<PureDate> documentPeriod = new SimpleRange<PureDate>( begin, true, end, true );
						periodMatch = period.overlap( documentPeriod );
					}
					if( periodMatch ) {
						include = true;
						CacheKey key = new CacheKey( document.documentLinkValue( "Project" ), period );
						CollectionDocument collection = cache.get( key );
						if( collection == null ) {
							collection = new CollectionDocument( PeriodicProjectDataLoader.this.application );
							cache.put( key, collection );																
						}
						collection.addDocument( document );
					}
				}	
			}
			// Each document is added to the result once, even when it matches several periods;
			// documents that match none are left out.
			if( include ) {
				this.all.addDocument( document );
			}
			return true;
		}		
	}
	
	
	/**
	 * Stored in the transaction under the class name, so calls within one transaction share one
	 * loader and its caches; the application argument is used only when a loader is created.
	 */
	public static PeriodicProjectDataLoader getInstance( Transaction transaction, Application application ) {
		
		PeriodicProjectDataLoader loader = (PeriodicProjectDataLoader) transaction.get( PeriodicProjectDataLoader.class.getName() );
		if( loader == null ) {
			loader = new PeriodicProjectDataLoader( application );
			transaction.put( PeriodicProjectDataLoader.class.getName(), loader );
		}		
		return loader;
	}


}
