/*
 * Wraps a confirmation header document as a header whose lines are found in ConfirmationLines.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Business object for a ConfirmationHeader (order confirmation) document. Its lines are listed
 * in ConfirmationLines.
 */
public class ConfirmationHeader extends HeaderImpl
{
    public ConfirmationHeader ( Document bobData )
    {
        super ( bobData, "ConfirmationLines" );
    }
}
