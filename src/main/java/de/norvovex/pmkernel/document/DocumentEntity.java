/*
 * Wraps a platform Document as a kernel entity and answers id, type, caption and lookups straight
 * from the document on every call, without copying fields. The type comes from matching the
 * document type against the EntityType names. find() passes matches through DocumentEntityFactory,
 * so the caller gets the type-specific wrapper.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;

/**
 * Entity backed by a platform Document of any type. The id is the value of the key field, which
 * has the name of the document type (e.g. field "Job" of a Job document). Identity comes from the
 * entity address.
 */
public class DocumentEntity extends EntityBase implements DocumentBasedEntity {


    protected Document document;


    public DocumentEntity( Document document )
    {
        this.document = document;
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    /**
     * The kernel type whose name is the document type, or null for other document types.
     */
    @Override
    public EntityType getEntityType()
    {
        String type = document.getType();
        // A linear scan over all EntityType values in which the first constant whose toString
        // equals the document type wins. A "Job" document gives the constant whose string is
        // "Job"; an unmatched or null type falls through to null.
        for ( EntityType entityType : EntityType.values() ) {
            if ( entityType.toString().equals( type ) )
                return entityType;
        }
        return null;
    }


    @Override
    public String getId()
    {
        // the key field named after the type; a type without one is known by its document id
        return document.hasValue( document.getType() ) ? document.stringValue( document.getType() ) : document.getId();
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }


    /**
     * Looks the id up among the documents of the same type. Access control is off; a missing or
     * refused document gives null.
     */
    @Override
    public Entity find( String id )
    {
        Document found = DocumentEntities.find( document, document.getType(), id );
        // Going through the factory rather than new DocumentEntity means a found Employee document
        // comes back as an EmployeeDocument and not as a plain wrapper.
        return found == null ? null : DocumentEntityFactory.create( found );
    }
}
