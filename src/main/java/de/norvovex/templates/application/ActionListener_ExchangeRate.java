/*
 * Handles ExchangeRate documents by command. AfterCreate sets Date to the current application
 * time, wrapped in a Value built with type byte 4. ValidityChecking runs valid and AcceptChange
 * runs acceptChange. AfterInsert, AfterUpdate and AfterDelete each clear the client data's money
 * manager pool so cached managers are dropped after any rate change. BeforeDelete is matched
 * explicitly and does nothing.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.exception.ExceptionFormatter;

import de.norvovex.multiclient.ProjectileClientData;
import de.norvovex.projectile.Projectile;
import de.norvovex.projectile.ProjectileImpl;

import java.awt.event.ActionEvent;

/**
 * Listener for actions on documents of the type Template "ExchangeRate".
 */

public class ActionListener_ExchangeRate
    implements ExtendedActionListener {


    public void actionPerformed( ActionEvent e ) throws Exception {
        Document document = (Document) e.getSource();
        if ( e.getActionCommand().equals( "AfterCreate" ) ) {
            Application app = document.getApplication();
            DateTime today = app.now();
            document.setValue( "Date", new Value( today, (byte) 4 ) );
        } else
        if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( document );
        } else
        if ( e.getActionCommand().equals( "AcceptChange" ) ) {
            acceptChange( document );
        } else
        if ( e.getActionCommand().equals( "AfterInsert" ) ) {
            updateCurrencyCache( document );
        } else
        if ( e.getActionCommand().equals( "AfterUpdate" ) ) {
            updateCurrencyCache( document );
        } else
        if ( e.getActionCommand().equals( "AfterDelete" ) ) {
            updateCurrencyCache( document );
        } else
        if ( e.getActionCommand().equals( "BeforeDelete" ) ) {}
    }


    protected boolean valid( Document document ) {

        DocumentValidator v = new DocumentValidator();
        DocumentValidity validity = v.validate( document );

        Application app = document.getApplication();

        acceptChange( document );
        if ( validity == null ) {
            validity = document.getValidity();
        } else {
            validity.add( document.getValidity() );
        }

        // The currency checks run only when both FromCurrency and ToCurrency hold values;
        // otherwise only the generic result counts.
        Value source = document.getValue( "FromCurrency" );
        Value dest = document.getValue( "ToCurrency" );
        Document fromCurrency = null;
        Document toCurrency = null;
        if ( source != null && ! source.isNull() ) {
            if ( dest != null && ! dest.isNull() ) {
                try {
                    // Both currency documents are loaded so their Euro flags can be read; a
                    // datastore error goes to ExceptionFormatter.handle and an access error goes
                    // to app.handleException.
                    fromCurrency = app.getDocument( source.documentLinkValue() );
                    toCurrency = app.getDocument( dest.documentLinkValue() );
                } catch ( DatastoreException ex ) {
                    ExceptionFormatter.handle( ex );
                } catch ( AccessException ex ) {
                    app.handleException( ex );
                }

                // Equal links, meaning the same currency on both sides, add a level 2 error on
                // ToCurrency, but only if no validity has been collected yet.
                if ( source.equals( dest ) && validity == null ) {
                    validity = new DocumentValidity( document, (byte) 2, null );
                    validity.invalidateField( "ToCurrency", (byte) 2, "Exchange rates only possible between different currencies" );
                }

                // The Euro check also adds its message only while validity is still null, so at
                // most one of the two currency messages is ever recorded.
                if ( fromCurrency.getValue( "Euro" ).booleanValue() && toCurrency.getValue( "Euro" ).booleanValue()
                        && validity == null ) {
                    validity = new DocumentValidity( document, (byte) 2, null );
                    validity.invalidateField( "ToCurrency", (byte) 2, "No exchange rates allowed between two currencies both belonging to the Euro exchange system" );
                }
            }
        }

        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }
        return true;
    }


    protected boolean acceptChange( Document document ) {
        DocumentValidity validity = null;

        if ( validity != null ) {
            document.setValidity( validity );
            return false;
        }
        return true;
    }


    /**
     * The pool is reached through the client data of the instance returned by
     * ProjectileImpl.getInstance for this application, and it is cleared on insert, update and
     * delete alike.
     */
    private void updateCurrencyCache( Document document ) {
        Application app = document.getApplication();
        Projectile projectile = ProjectileImpl.getInstance( app );
        ProjectileClientData projectileClientData =
            projectile.getClientData();
        projectileClientData.getMoneyManagerPool().clear();
    }
}
