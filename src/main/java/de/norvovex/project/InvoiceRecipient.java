/*
 * Wraps an InvoiceRecipient document and takes all its project and rights behaviour from
 * DirectProjectDependant.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Business object for an InvoiceRecipient document (a customer receiving a share, Percentage, of
 * a project's invoices). Its rights follow its project.
 */
public class InvoiceRecipient extends DirectProjectDependant
{
    public InvoiceRecipient ( Document bobData )
    {
        super ( bobData );
    }
}
