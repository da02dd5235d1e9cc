/*
 * Helper routines for service, product and product-component documents: finding the host link,
 * picking the cost record valid at a date, duplicating a document with its current cost,
 * cancelling documents, and walking link hierarchies up or down. Parent and child links pass
 * through intermediate link documents; getParent and getChild load such a document and follow its
 * "ParentComponent" or "Component" link. getParents and its three private helpers collect ancestor
 * links recursively and skip cancelled or disabled ancestors. getSubDocuments fills a map from
 * each reached document to the amount on the link that led to it.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.J;
import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.DateTime;

import java.util.Map;

public class ServiceCostUtils {
	
	/**
	 * Checks ProductComponent, then Product, then Service, and follows the first non-empty link.
	 * If all three are empty, fieldName is still null when it is passed to followLink.
	 */
	public static Document getHost( Document document )
			throws DataNotFoundException, AccessException {
		String fieldName = null;
		if( !document.getValue( "ProductComponent" ).isNull() ) {
			fieldName = "ProductComponent";
		} else if( !document.getValue( "Product" ).isNull() ) {
			fieldName = "Product";
		} else if( !document.getValue( "Service" ).isNull() ) {
			fieldName = "Service";
		}
		return document.followLink( fieldName, false );
	}
	
	
	/**
	 * Uses the current date and time as the reference date.
	 */
	public static Document getActualCost( Document service ) {
		return getActualCost( service, new DateTime() );
	}
	
	/**
	 * Returns the "Valid" cost record with the latest ValidFrom that is not after date, or null if
	 * there is none. Example: with Valid records from times T1 < T3 and a date T2 between them, T3
	 * is skipped as not yet in force, so the T1 record is returned.
	 */
	public static Document getActualCost( Document service, DateTime date ) {

		Document result = null;
		DateTime latestValidDate = null;

		// A null or empty date means now.
		if( date == null 
				|| date.isNull() ) {
			date = new DateTime();
		}

		if( !service.getValue( "ServiceCosts" ).isNull() ) {
			Application application = service.getApplication();
			for( Value value : service.collectionValue( "ServiceCosts" ) ) {
				try {
					Document current = application.load( value.documentLinkValue() );
					if( !J.equal( current.stringValue( "Status" ), "Valid" ) ) {
						continue;
					}
					DateTime validDate = current.dateTimeValue( "ValidFrom" );
					// A record whose ValidFrom is strictly earlier than the best so far is
					// skipped. On an equal ValidFrom, the later entry in the list replaces the
					// earlier one.
					if( latestValidDate != null 
							&& latestValidDate.compare( validDate ) > 0 ) {
						continue;
					}
					// Records that start after the reference date are not yet in force.
					if( validDate.compare( date ) > 0 ) {
						continue;
					}
					result = current;
					latestValidDate = validDate; 
				} catch( DataNotFoundException e ) {
					application.log( e );
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Creates a document of the same type, copies the fields marked for copying, and drops
	 * cancelled or disabled linked items. It then links the copy to the source via "Original",
	 * saves it, saves a "Design" copy of the cost record valid now pointing at it, and shows the
	 * result. The new document is saved before the cost copy refers to it.
	 */
	public static void createModifiedFromExisting( Document document )
			throws DatastoreException, ApplicationException {

		Application application = document.getApplication();
		String type = document.getType();

		Document newDocument = application.create( type );
		Document newCost = null;
		
		for( int i = 0; i < document.size(); i++ ) {

			// some convenient names
			String fieldName = document.getName( i );
			// A field with no CopyToDuplicate property is copied by default. Key fields are never
			// copied.
			boolean copyToDuplicate = document.getProperty( i, "CopyToDuplicate",
					new Value( true ) ).booleanValue();
			if( document.isKey( i )
					|| !copyToDuplicate ) {
				continue;
			}

			String allowedDocumentType = document.getField( i ).getAllowedDocumentType();
			// Type code 7 with an allowed type of Service, Product or ProductComponent selects the
			// link collections that are filtered by state. All other fields except ServiceCosts
			// are copied value for value.
			if( document.getType( i ) == 7
					&& ( allowedDocumentType.equals( "Service" )
					|| allowedDocumentType.equals( "Product" )
					|| allowedDocumentType.equals( "ProductComponent" ) ) ) {

				// Services are left out when "disabled", and products and components when
				// "canceled". The name of the state field is read from each linked document's
				// StateField property.
				String excludeState = allowedDocumentType.equals( "Service" ) ? "disabled" : "canceled";
				ValueList list = new ValueList();
				// loop all the collection items and add them to new doc if
				// not excluded
				for( Value value : document.collectionValue( fieldName ) ) {
					try {
						Document subDoc = application.load( value.documentLinkValue() );
						String stateField = subDoc.getProperty( "StateField" )
								.stringValue();
						if( !J.equal( subDoc.stringValue( stateField ), excludeState ) ) {
							list.add( value );
						}
					} catch( DataNotFoundException e ) {
						// A link that cannot be loaded is logged and left out of the copy.
						application.log( e );
					}
				}
				newDocument.setValue( fieldName, list );

			// copy the actual cost from the source document   
			} else if (fieldName.equals("ServiceCosts")) {

				// Only the record getActualCost picks for now is duplicated. Nothing is written to
				// the new document's ServiceCosts field here.
				Document actualCost = getActualCost(document);

				if (actualCost != null) {

					newCost = new Document(actualCost, false, true);
					// Because the copy starts in Design status, getActualCost, which only accepts
					// Valid records, will not pick it.
					newCost.setValue("Status", "Design"); 

				}

				
			} else {
				// copy the value
				newDocument.setValue( i, document.getValue( i ) );
			}
		}

		// link the copy to its original
		newDocument.setValue("Original", new Value(document));

		newDocument.save( true, false );

		if (newCost != null) {
			// The cost record's link field is named after the document type, for example "Service"
			// for a Service document.
			newCost.setValue(type, new Value(newDocument));
			newCost.save( true, false );
		}
		
		newDocument.reload();
		application.show( newDocument );
	}
	

	public static void removeLinkToOriginal(Document document)
			throws DatastoreException, ApplicationException {
		// empty link value
		document.setValue("Original", new Value((byte)8));
		document.save( true, false );
	}
	
	
	/**
	 * Loads each linked document and marks it out of use. Services get Phase "disabled" and all
	 * others Status "canceled", which are the states the copy and parent walks skip. Notification
	 * is turned off before each change. A failed load or save stops the loop, and documents
	 * already handled stay saved.
	 */
	public static void cancelDocuments( Application application, ValueList values )
			throws Exception {
		for( Value value : values ) {
			Document document = application.load( value.documentLinkValue() );
			document.setNotifyOn( false );
			if( document.getType().equals( "Service" ) ) {
				document.setValue( "Phase", new Value( "disabled" ) );
			} else {
				document.setValue( "Status", new Value( "canceled" ) );
			}
			document.save( true, false );
		}
	}
	
	
	/**
	 * Returns the link values of all active ancestors for a Service, Product or ProductComponent;
	 * any other type gives an empty list. An exception is logged, and the values gathered so far
	 * are returned.
	 */
	public static ValueList getParents( Document document ) {

		Application application = document.getApplication();
		String type = document.getType();
		ValueList values = new ValueList();

		try {

			if( type.equals( "Service" ) ) {
				getServiceParents( document, values );
			} else if( type.equals( "Product" ) ) {
				getProductParents( document, values );
			} else if( type.equals( "ProductComponent" ) ) {
				getProductComponentParents( document, values );
			}

		} catch( Exception ex ) {
			application.log( ex );
		}

		return values;
	}


	/**
	 * Follows ParentServices upward depth-first. A disabled parent is skipped together with
	 * everything above it on that path. No check for values already present is made, so an
	 * ancestor reached by two paths is added twice.
	 */
	private static void getServiceParents( Document service, ValueList values )
			throws DataNotFoundException, AccessException {

		Application application = service.getApplication();

		// ParentService
		ValueList parentServiceValues = service.collectionValue( "ParentServices" );
		for( Value parentServiceValue : parentServiceValues ) {
			Document parentService = getParent( application, parentServiceValue );
			if( parentService != null &&
				!J.equal( parentService.stringValue( "Phase" ), "disabled" ) ) {
				values.add( parentServiceValue );
				getServiceParents( parentService, values );
			}
		}

	}


	/**
	 * Climbs ParentProducts first and then the product's Services. Each reached service continues
	 * through getServiceParents, so the list can mix product and service links.
	 */
	private static void getProductParents( Document product, ValueList values )
	    throws DataNotFoundException, AccessException {

		Application application = product.getApplication();

		// ParentProducts
		ValueList parentProductsValues = product.collectionValue( "ParentProducts" );
		ValueList parentServicesValues = product.collectionValue( "Services" );

		for( Value parentProductValue : parentProductsValues ) {
			Document parentProduct = getParent( application, parentProductValue );
			if( parentProduct != null &&
					!J.equal( parentProduct.stringValue( "Status" ), "canceled" ) ) {
				values.add( parentProductValue );
				getProductParents( parentProduct, values );
			}
		}

		// ParentServices
		for( Value parentServicesValue : parentServicesValues ) {
			Document parentService = getParent( application, parentServicesValue );
			if( parentService != null &&
					!J.equal( parentService.stringValue( "Phase" ), "disabled" ) ) {
				values.add( parentServicesValue );
				getServiceParents( parentService, values );
			}
		}
	}


	/**
	 * Components reach services only through their products.
	 */
	private static void getProductComponentParents( Document productComponent,
			ValueList values ) throws DataNotFoundException, AccessException {

		Application application = productComponent.getApplication();

		// Products
		ValueList parentProductsValues = productComponent.collectionValue( "Products" );
		for( Value parentProductValue : parentProductsValues ) {
			Document parentProduct = getParent( application, parentProductValue );
			if( parentProduct != null &&
					!J.equal( parentProduct.stringValue( "Status" ), "canceled" ) ) {
				values.add( parentProductValue );
				getProductParents( parentProduct, values );
			}
		}
	}
	
	
	/**
	 * Records each document reached downward together with the Amount on the link document that
	 * led to it; the start document gets the amount passed in. Amounts are not multiplied along
	 * the path. Example: Service S called with 1 and a SubServices link of Amount 3 to T gives S→1
	 * and T→3. Only Service and Product documents expand further.
	 */
	public static void getSubDocuments( Document document,
			Map<Value,Double> values, double amount )
			throws DataNotFoundException {

		Application application = document.getApplication();
		values.put( new Value( document ), amount );
		String type = document.getType();

		if( type.equals( "Service" ) ) {
	
			// SubServices
			ValueList subServices = document.collectionValue( "SubServices" );
			for( Value value : subServices ) {
	    		Document numberService = application.load( value.documentLinkValue() );
	    		DocumentLink link = numberService.documentLinkValue( "Component" );
	    		Document subService = application.load( link );
				getSubDocuments( subService, values, numberService.doubleValue( "Amount" ) );
			}
	
			// Products
			ValueList products = document.collectionValue( "Products" );
			for( Value value : products ) {
	    		Document numberProduct = application.load( value.documentLinkValue() );
	    		DocumentLink link = numberProduct.documentLinkValue( "Component" );
	    		Document product = application.load( link );
				getSubDocuments( product, values, numberProduct.doubleValue( "Amount" ) );
			}
	
		} else if( type.equals( "Product" ) ) {
	
			// SubProducts
			ValueList subProducts = document.collectionValue( "SubProducts" );
			for( Value value : subProducts ) {
	    		Document numberProduct = application.load( value.documentLinkValue() );
	    		DocumentLink link = numberProduct.documentLinkValue( "Component" );
	    		Document subProduct = application.load( link );
				getSubDocuments( subProduct, values, numberProduct.doubleValue( "Amount" ) );
			}
	
			// ProductComponents
			ValueList productComponents = document.collectionValue( "ProductComponents" );
			for( Value value : productComponents ) {
	    		Document numberProductComponent = application.load( value.documentLinkValue() );
	    		DocumentLink link = numberProductComponent.documentLinkValue( "Component" );
	    		Document productComponent = application.load( link );
				getSubDocuments( productComponent, values, numberProductComponent.doubleValue( "Amount" ) );
			}
		}

	}
	
	
	/**
	 * Minimum of fieldName over the whole SubServices tree. Because it starts at 100, an empty
	 * tree gives 100 and the result never exceeds 100. A child that cannot be loaded is skipped
	 * together with its subtree.
	 */
	public static double getMinFromSubServices( ValueList subs, String fieldName, Application application ) {
		double result = 100;
		for( Value value : subs ) {
			Document sub = getChild( application, value );
			if( sub != null ) {
				result = Math.min( sub.doubleValue( fieldName ), result );
				double resultSubs = getMinFromSubServices( sub.collectionValue( "SubServices" ), fieldName, application );
				result = Math.min( resultSubs, result );
			}
		}
		return result;
	}
	
	
	/**
	 * Maximum over the tree, starting at 0, so an empty tree gives 0 and the result is never below
	 * 0.
	 */
	public static double getMaxFromSubServices( ValueList subs, String fieldName, Application application ) {
		double result = 0;
		for( Value value : subs ) {
			Document sub = getChild( application, value );
			if( sub != null ) {
				result = Math.max( sub.doubleValue( fieldName ), result );
				double resultSubs = getMaxFromSubServices( sub.collectionValue( "SubServices" ), fieldName, application );
				result = Math.max( resultSubs, result );
			}
		}
		return result;
	}
	
	
	/**
	 * Does two loads: the link document, then its ParentComponent. A missing document is logged
	 * and null is returned.
	 */
	public static Document getParent( Application application, Value value ) {
		Document document = null;
		try {
			Document numberDocument = application.load( value.documentLinkValue() );
			document = application.load( numberDocument.documentLinkValue( "ParentComponent" ) );
		} catch( DataNotFoundException ex ) {
			application.log( ex );
		}
		return document;
	}

	
	/**
	 * Works like getParent but follows "Component" downward.
	 */
	public static Document getChild( Application application, Value value ) {
		Document document = null;
		try {
			Document numberDocument = application.load( value.documentLinkValue() );
			document = application.load( numberDocument.documentLinkValue( "Component" ) );
		} catch( DataNotFoundException ex ) {
			application.log( ex );
		}
		return document;
	}
	
}
