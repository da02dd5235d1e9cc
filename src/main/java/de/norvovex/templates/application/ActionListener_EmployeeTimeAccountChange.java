/*
 * Reacts to EmployeeTimeAccountChange events by command name. AfterCreate stamps Date with the
 * application's current time. AfterInsert, AfterUpdate and AfterDelete recalculate the linked
 * employee's times, and inserts and deletes are also passed to exportEmployeeTAC with "insert" or
 * "delete". ValidityChecking relies only on the generic validator, and AcceptChange calls
 * acceptChange.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.modules.sap.SAPUtils;
import de.norvovex.project.Employee;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_EmployeeTimeAccountChange implements ExtendedActionListener {

    public void actionPerformed( ActionEvent e ) throws Exception {

        Document employeeTimeAccountChange = (Document) e.getSource();

        Application app = employeeTimeAccountChange.getApplication();

        Projectile pj =
            (Projectile) app.getComponentOfType( Projectile.class );


        // Validity checking
        if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
            valid( employeeTimeAccountChange );
        } else
        // Yes, accept changes
            if ( e.getActionCommand().equals( "AcceptChange" ) ) {
                acceptChange( employeeTimeAccountChange );
            } else
            if ( e.getActionCommand().equals( "AfterCreate" ) ) {
                employeeTimeAccountChange.setValue( "Date", app.now() );
            } else
            if ( e.getActionCommand().equals( "AfterUpdate" ) ) {
                recalculateTimes( employeeTimeAccountChange );
            } else
            if ( e.getActionCommand().equals( "AfterDelete" ) ) {
                // In both the delete and insert branches, recalculation runs before the export
                // call.
                recalculateTimes( employeeTimeAccountChange );
                SAPUtils.exportEmployeeTAC( employeeTimeAccountChange, "delete" );
            } else
            if ( e.getActionCommand().equals( "AfterInsert" ) ) {
                recalculateTimes( employeeTimeAccountChange );
                SAPUtils.exportEmployeeTAC( employeeTimeAccountChange, "insert" );
            }
    }

    private void recalculateTimes(Document employeeTimeAccountChange)
            throws AccessException, DatastoreException, ApplicationException {

        // The Employee link has access control switched off before loading, and
        // Employee.recalculateTimes then works on the loaded document; errors from loading or
        // recalculating propagate as the declared exceptions.
        DocumentLink employeeLink =
            employeeTimeAccountChange.documentLinkValue( "Employee" );
        employeeLink.setAccessControl( false );
        Document employee = employeeTimeAccountChange.getApplication()
                .getDocument( employeeLink );

        new Employee( employee ).recalculateTimes();
    }

    protected boolean valid( Document account ) {

        Application app = account.getApplication();

        DocumentValidator v = new DocumentValidator();
        DocumentValidity validity = v.validate( account );

        // Unlike the other listeners, this check does not merge in the document's existing
        // validity; only the validator result decides what is stored and what is returned.
        acceptChange( account );

        if ( validity != null ) {
            account.setValidity( validity );
            return false;
        }

        return true;

    }

    protected boolean acceptChange( Document employeeTimeAccountChange ) {

        DocumentValidity validity = null;

        if ( validity != null ) {
            employeeTimeAccountChange.setValidity( validity );
            return false;
        }

        return true;

    }
}
