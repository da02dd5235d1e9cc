/*
 * Handles events for meal documents linked to a Travel. On creation it links the current user as
 * Employee. On insert, and on qualifying updates, it computes the meal amount from the travel's
 * flat rate and begin time. After an update it saves the Travel again. Validation enforces per-day
 * meal limits and the travel date frame, depending on the meal reduction option in the settings.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.project.Food;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_Food implements ExtendedActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
    	Document document = ( Document )e.getSource();
    	if ( e.getActionCommand().equals( "AfterCreate" ) ) {
    		Application application = document.getApplication();
    		// The value returned by now() is discarded.
    		application.getLocalTime().now();

			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			
	        Document user = projectile.getUser();
	        
	        // With no current user, Employee stays unset.
	        if ( user != null )
	        	document.setValue( "Employee", new DocumentLink( user ) );
    	}
    	else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
    		valid( document );
    	}
    	else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( document );
    	}
    	else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
    		// On insert the amount is always calculated, without the status checks applied on
    		// update.
    		Document flatRate = document.followLinks( "Travel.FlatRate", false, false, true, false );
    		DateTime travelBegin = document.getLinked( "Travel.TimeBegin", false ).dateTimeValue();
    		Food.calculateMealAmount( document, flatRate, travelBegin );
    	}
    	else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {
    		// The amount is recalculated only if the travel is unchecked, not cashed up and not
    		// paid off, and Number or FoodCost has changed. Any exception here is swallowed, so
    		// the update goes ahead with the old amount.
    		try {
				Document travel = document.followLink( "Travel", false );
				if ( travel != null )
					if ( travel.stringValue( "TravelChecked" ).equals( TravelStatus.UNCHECKED.getName() ) && !travel.booleanValue( "CashUp" ) && !travel.booleanValue( "PayedOffTravel" ) )
						if ( document.getValue( "Number" ).hasChanged() || document.getValue( "FoodCost" ).hasChanged() ) {
							Document flatRate = document.followLinks( "Travel.FlatRate", false, false, true, false );
				    		DateTime travelBegin = document.getLinked( "Travel.TimeBegin", false ).dateTimeValue();
							Food.calculateMealAmount( document, flatRate, travelBegin );
						}
			}
    		catch ( Exception e1 ) {}
    	}
    	else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {
    		Application application = document.getApplication();
    		try {
    			Document travel = document.followLink( "Travel", false );
    			if ( travel != null ) {
        			// Failures while loading or saving the Travel are logged and do not stop the
        			// event.
        			travel.save( true, true );
    			}
    		}
    		catch ( Exception e1 ) {
    			application.log( e1 );
    		}
    	}
    	else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
    	}	
    }
    
	/**
	 * Returns false and stores the validity whenever the validator, the document's existing
	 * validity or one of the rules below reports something.
	 */
	protected boolean valid(Document document) {
		Application application = document.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		acceptChange( document );

		if ( validity == null )
			validity = document.getValidity();
		else
			validity.add( document.getValidity() );

		
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		

		// Options 0 and 2 apply the one-meal-per-day rules; options 0 to 3 apply the date frame
		// check; any other value skips both. Example: option 1 checks only the date frame.
		int option = projectile.getSettings().getMealReductOption();
		if ( option == 2 || option == 0 ) {

			int number = document.intValue( "Number" );
			if ( number > 1 ) {
				if ( validity == null )
					validity = new DocumentValidity( document, (byte) 2, null );
				else
					validity.add( document.getValidity() );
				validity.invalidateField( "Number", (byte) 2, "The number of meals is limited to one of each type on each day" );
			}
			
			
			// Finds other Food documents with the same Travel, Date and FoodCost but a different
			// Food value. One match is enough to mark FoodCost invalid.
			Query query = Query.create( false, "Food" );
			query.add( "Travel", "=", document.getValue( "Travel" ) );
			query.add( "Date", "=", document.getValue( "Date" ) );
			query.add( "FoodCost", "=", document.getValue( "FoodCost" ) );
			query.add( "Food", "!=", document.getValue( "Food" ) );
			CollectionDocument others = application.performQuery( query );
			if ( others.getDocumentCount() > 0 ) {
				if ( validity == null )
					validity = new DocumentValidity( document, (byte) 2, null );
				else
					validity.add( document.getValidity() );
				validity.invalidateField( "FoodCost", (byte) 2, "The number of meals is limited to one of each type on each day" );
			}
		}
			
		// The date frame is checked only when both Travel and Date are set.
		if ( !document.getValue( "Travel" ).isNull() && !document.getValue( "Date" ).isNull() )
		{
			if ( option == 2 || option == 0 || option == 3 || option == 1 ) {
				
				
				
				DateTime date = document.dateValue( "Date" );
				DateTime travelBegin = document.getLinked( "Travel.TimeBegin", false ).dateValue();
				DateTime travelEnd = document.getLinked( "Travel.TimeEnd", false ).dateValue();
				// The frame uses the date parts of the travel's begin and end, so the time of day
				// plays no part.
				TimePeriod travelFrame = new TimePeriod( travelBegin, travelEnd );
				if ( !travelFrame.isInside( date ) ) {
					if ( validity == null )
						validity = new DocumentValidity( document, (byte) 2, null );
					else
						validity.add( document.getValidity() );
					validity.invalidateField( "Date", (byte) 2, "Meals have to be inside the travel date frame" );
				}
			}
		}
		

		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		else
			return true;
			}


	/**
	 * Nothing assigns the local validity, so this always returns true.
	 */
	protected boolean acceptChange( Document document ) {
		DocumentValidity validity = null;
		
		
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		else
			return true;
	}
}
