/*
 * Wraps customer documents and serves three jobs around them. It hands the inheritable address
 * fields to new contacts, it sets a customer's owner and visibility from its creator and its
 * Private flag, and it fills a view's Contact choice with the unblocked contacts of the chosen
 * customer. The last two work only in memory and through the collection manager, and save nothing.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.document.link.Links;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.FieldComponent;

import de.norvovex.projectile.Projectile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Business object for a Customer (contact company) document: its contacts (field Contacts),
 * its owner and the address its contacts inherit.
 */
public class Customer extends BusinessObjectImpl
{
    /**
     * The address fields a contact takes over from its customer.
     */
    private static final String[] ADDRESS_FIELDS = { "Street", "PostalCode", "City", "Country" };

    /**
     * This constructor only wraps the document; all customer logic here is in static methods that
     * take a Document or View.
     */
    public Customer ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * The address fields of the customer that its contacts inherit, with the customer's values,
     * in a fixed order. Fields the customer does not have are left out.
     */
    public static Map<String, Value> getInheritAddressFieldsInContact ( Document customer )
    {
        // A LinkedHashMap keeps the order of ADDRESS_FIELDS. For example, a customer with only
        // Street and City gives {Street, City}. A field that exists but is empty is still
        // included, with its empty Value.
        Map<String, Value> fields = new LinkedHashMap<String, Value> ();
        for ( String field : ADDRESS_FIELDS )
        {
            if ( customer.hasValue ( field ) )
            {
                fields.put ( field, customer.getValue ( field ) );
            }
        }
        return fields;
    }


    /**
     * Sets the owner of the customer to the user of the employee in CreateUser (the user whose
     * name is the employee's key). A private customer (Private set) is then visible to its owner
     * only: relatives and friends are cleared; otherwise they are the groups Projectile gives
     * for the customer. Nothing is saved. Without CreateUser, or when the user is unknown, the
     * owner stays as it is (the failure is logged).
     */
    public static void setNewOwner ( Document customer )
    {
        Application application = customer.getApplication ();
        // The rights are fetched before either branch and handed back once at the end, so the
        // owner change and the group change are applied together.
        IndividualAccessRights rights = AccessManager.getRights ( customer, true );

        // An empty or missing CreateUser skips the owner step, but the visibility step below still
        // runs.
        if ( customer.hasValue ( "CreateUser" ) && !customer.getValue ( "CreateUser" ).isNull () )
        {
            try
            {
                // The first key of the linked employee is used as the user name for the lookup in
                // the customer's client.
                String userName = Links.getFirstKey ( application, customer.documentLinkValue ( "CreateUser" ) );
                User user = application.getAccessManager ().getUserByName ( customer.getClientId (), userName );
                // An unknown user leaves the owner unchanged without logging; only
                // DataNotFoundException is logged.
                if ( user != null )
                {
                    rights.setOwner ( user.getId () );
                }
            }
            catch ( DataNotFoundException ex )
            {
                application.log ( ex );
            }
        }

        // A customer without a Private field counts as not private.
        boolean isPrivate = customer.hasValue ( "Private" ) && customer.booleanValue ( "Private" );
        if ( isPrivate )
        {
            rights.setRelatives ( 0 );
            rights.setFriends ( 0 );
        }
        else
        {
            Projectile projectile = (Projectile) application.getComponentOfType ( Projectile.class );
            // The first two entries of the returned array are used, as relatives and friends, in
            // that order.
            Integer[] access = projectile.getAccessIDs ( customer );
            rights.setRelatives ( access[0] );
            rights.setFriends ( access[1] );
        }
        customer.setAccessRights ( rights );
    }


    /**
     * Lets the field Contact of the view offer only the contacts of the customer chosen in its
     * field Customer that are not blocked. The contacts are put into a collection named
     * "Contacts_Of_" plus the customer's key; without a customer the field offers nothing (the
     * collection "Empty") and is emptied. Views without a Contact field are left alone.
     */
    public static void loadContacts ( View view )
    {
        // The early return runs before any cast or collection change, so a view without a Contact
        // component, or a document without a Customer field, is left exactly as it was.
        Application application = view.getApplication ();
        Document document = view.getDocument ();
        if ( view.get ( "Contact" ) == null || !document.hasValue ( "Customer" ) )
        {
            return;
        }
        FieldComponent contactField = (FieldComponent) view.get ( "Contact" );
        CollectionManager collectionManager = application.getCollectionManager ();

        Document customer = null;
        // An empty Customer leaves customer null, as do missing access (silently) and a missing
        // document (logged); all three take the empty-choice branch below.
        if ( !document.getValue ( "Customer" ).isNull () )
        {
            DocumentLink link = document.documentLinkValue ( "Customer" );
            try
            {
                customer = application.getDocument ( link );
            }
            catch ( AccessException ex )
            {
                // no access: no contacts offered
            }
            catch ( DataNotFoundException ex )
            {
                application.log ( ex );
            }
        }

        if ( customer == null )
        {
            // The shared Empty collection is cleared if it exists; the field is pointed at Empty
            // even when it does not.
            ValueList empty = collectionManager.getCollection ( "Empty" );
            if ( empty != null )
            {
                empty.clear ();
            }
            // The field's query is cleared before its collection is set, both here and at the end.
            contactField.setQuery ( null );
            contactField.setCollection ( "Empty" );
            if ( document.hasValue ( "Contact" ) )
            {
                document.setValue ( "Contact", new Value ( (byte) 8 ) );
            }
            return;
        }

        ValueList contacts = new ValueListImpl ( application );
        if ( customer.hasValue ( "Contacts" ) )
        {
            // A customer without a Contacts field yields an empty list, so the field then offers
            // nothing.
            ValueList all = customer.collectionValue ( "Contacts" );
            for ( int i = 0 ; i < all.size () ; i++ )
            {
                DocumentLink contactLink = all.get ( i ).documentLinkValue ();
                // Entries that hold no document link are skipped.
                if ( contactLink == null )
                {
                    continue;
                }
                // Even with access control switched off on the link, an AccessException from
                // loading is still caught and the contact skipped.
                contactLink.setAccessControl ( false );
                Document contact = null;
                try
                {
                    contact = application.getDocument ( contactLink );
                }
                catch ( AccessException ex )
                {
                    continue;
                }
                catch ( DataNotFoundException ex )
                {
                    application.log ( ex );
                    continue;
                }
                // A contact without a Blocked field, or with Blocked false, is offered; a null
                // result is offered too, because only a loaded, blocked contact is excluded.
                if ( contact != null && contact.hasValue ( "Blocked" ) && contact.booleanValue ( "Blocked" ) )
                {
                    continue;
                }
                contacts.add ( new Value ( contactLink ), (byte) 1 );
            }
        }

        // The name is built from the customer's own Customer field, so loading the same customer
        // again replaces its earlier list.
        String collectionName = "Contacts_Of_" + customer.stringValue ( "Customer" );
        collectionManager.setCollection ( collectionName, contacts );
        contactField.setQuery ( null );
        contactField.setCollection ( collectionName );
    }
}
