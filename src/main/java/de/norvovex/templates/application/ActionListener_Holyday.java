/*
 * Handles events for holiday documents. On creation it fills in the branch from the configuration
 * and sets HalfDay to false where that field exists. After insert, update or delete it clears the
 * holiday cache for the document's branch. Before insert it looks for working-time records inside
 * the holiday whose presence is listed in the PresenceNotOnFreeDays collection and warns in a
 * dialog. Validation checks the order of begin and end.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryExpression;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.util.DateTime;

import de.norvovex.projectile.ConfigDocument;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_Holyday implements ExtendedActionListener {

    @Override
    public void actionPerformed( ActionEvent e ) throws Exception {
    	if ( e.getActionCommand().equals( "AfterCreate" ) ) {
    		// The event source is cast to Document separately in each branch that needs it.
    		Document document = ( Document )e.getSource();
    		Application application = document.getApplication();
			Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
			ConfigDocument config = projectile.getConfig();
			String branch = config.getFiliale();
			if ( branch != null )
				document.setValue( "Filiale", branch );
			if ( document.hasValue( "HalfDay" ) )
				document.setValue( "HalfDay", new Value( false ) );
    	}
    	else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
    		Document document = ( Document )e.getSource();
    		valid( document );
    	}
    	else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
    		Document document = ( Document )e.getSource();
			acceptChange( document );
    	}
    	else if ( e.getActionCommand().equals( "AfterInsert" ) ) {
    		// Insert, update and delete all clear the same cache, so later reads rebuild it for
    		// that branch.
    		updateCache( e );
    	}
    	else if ( e.getActionCommand().equals( "AfterUpdate" ) ) {
    		updateCache( e );
    	}
    	else if ( e.getActionCommand().equals( "AfterDelete" ) ) {
    		updateCache( e );
    	}
    	else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
    		Document document = ( Document )e.getSource();
    		Application application = document.getApplication();
    		
			// Access control is off, so working-time records of every user are searched. If
			// DateEnd is empty, DateBegin bounds the range on both sides, which makes it a
			// single-day holiday.
			Query q = new Query();
			q.setAccessControl( false );
			q.setDocumentType( "WorkingTime" );
			q.addQueryExpression( new QueryExpression( "Date", (byte) 5, document.getValue( "DateBegin" ) ) );
			if ( document.getValue( "DateEnd" ).isNull() )
				q.addQueryExpression( new QueryExpression( "Date", (byte) 3, document.getValue( "DateBegin" ) ) );
			else
				q.addQueryExpression( new QueryExpression( "Date", (byte) 3, document.getValue( "DateEnd" ) ) );
			
			ValueList disallowedPresences = application.getCollectionManager().getCollection( "PresenceNotOnFreeDays" );
			
			// With no listed presences the check is skipped entirely. With one, a single
			// expression is added. With several, they are grouped into one combined expression.
			if ( disallowedPresences.size() == 0 )
				return;
			if ( disallowedPresences.size() == 1 )
				q.addQueryExpression( new QueryExpression( "Presence", (byte) 0, disallowedPresences.get( 0 ) ) );
			else {
				QueryExpression[] expressions = new QueryExpression[ disallowedPresences.size() ];
				for ( int i = 0; i < disallowedPresences.size(); i++ ) 
					expressions[ i ] = new QueryExpression( "Presence", (byte) 0, disallowedPresences.get( i ) );		
				q.addQueryExpression( new QueryExpression( false, expressions ) );
			}
			
			CollectionDocument allPresences = application.performQuery( q );
			// This only warns: the insert is not stopped, and without a GUI or a current view
			// nothing is shown.
			if ( !( allPresences.getDocumentCount() == 0 ) ) {
				if ( application.hasGui() ) {
					View view = application.getCurrentView();
					if ( view != null )
						view.showDialog( new ViewDialog( (byte) 1, application.getCaption( "Error", "There are presences during the Holiday which are not allowed on free days" ), null ) );
				}
			}
    	}
    	else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
    	}	
    }
    
    /**
     * Clears the cached holidays for the Filiale stored on the document.
     */
    private void updateCache( ActionEvent actionEvent ) {
    	Document document = ( Document )actionEvent.getSource();
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    	String filiale = document.stringValue( "Filiale" );
    	projectile.getClientData().getHolidayCache().clear( filiale );
	}

	/**
	 * Returns false and stores the validity whenever the validator, the existing validity or the
	 * order check reports something.
	 */
	protected boolean valid( Document document ) {
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( document );
		this.acceptChange( document );
		
		if ( validity == null )
			validity = document.getValidity();
		else 
			validity.add( document.getValidity() );
		
		DateTime begin = new DateTime( document.getValue( "DateBegin" ).dateValue() );
    	DateTime end = new DateTime( document.getValue( "DateEnd" ).dateValue() );
    	String endString = document.getValue( "DateEnd" ).stringValue();
    	// The order check runs only when DateEnd has a value and no validity exists yet. Example:
    	// begin on the 10th and end on the 5th compares greater than 0, so DateEnd is marked.
    	if ( endString != null ) {
    		if ( begin.compare( end ) > 0 && validity == null ) {
    			validity = new DocumentValidity( document, (byte) 2, null );
    			validity.invalidateField( "DateEnd", (byte) 2, "Wrong order of begin and end of holiday" );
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
	 * The validity is never set here, so this always returns true.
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
