/*
 * Maps each entity type of the kernel realm to the document type name that stores it, as a fixed
 * enum so callers can use a type where an EntityType is expected.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.entity.EntityType;

/**
 * The entity types of the kernel's entity realm. The document type of each is given by
 * getDocumentType().
 */
public enum PMKernelEntityRealmType implements EntityType {

    ACTION( "Action" ),
    ADDRESS( "Address" ),
    BANK( "Bank" ),
    COST_CENTER( "CostCenter" ),
    ISSUE( "Issue" ),
    ITEM( "Item" ),
    MESSAGE( "Message" ),
    REQUIREMENTS( "Requirements" );

    /**
     * This is set once per constant by the constructor, for example COST_CENTER gives "CostCenter"
     * and REQUIREMENTS gives "Requirements".
     */
    private final String documentType;

    private PMKernelEntityRealmType( String documentType ) {
        this.documentType = documentType;
    }

    public String getDocumentType() {
        return documentType;
    }
}
