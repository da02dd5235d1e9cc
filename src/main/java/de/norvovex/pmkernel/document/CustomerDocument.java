/*
 * Wraps a Customer document as a customer entity; the document goes to the DocumentEntity base,
 * and only the entity type is added here.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Customer;
import de.norvovex.pmkernel.EntityType;

/**
 * Customer entity backed by a Customer document.
 */
public class CustomerDocument extends DocumentEntity implements Customer {


    public CustomerDocument( Document document )
    {
        super( document );
    }


    @Override
    public EntityType getEntityType()
    {
        return EntityType.CUSTOMER;
    }
}
