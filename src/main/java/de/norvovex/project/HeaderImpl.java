/*
 * Shares line loading among headers that keep their line links in one collection field. Each
 * subclass passes the field name to the constructor, and getLines hands it on to Header's default
 * getLines(String), which loads the linked documents.
 */
package de.norvovex.project;

import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;

/**
 * Base of the headers (invoice, offer, confirmation, credit note) whose lines are listed in a
 * collection field of the header. The project is the header's field Project.
 */
public abstract class HeaderImpl extends DirectProjectDependant implements Header
{
    /**
     * The collection field listing the lines.
     */
    protected String linesField;

    public HeaderImpl ( Document bobData, String linesField )
    {
        super ( bobData );
        this.linesField = linesField;
    }


    /**
     * Resolves the links in the lines field in their order, without access control. A line that
     * cannot be loaded is passed to the application and left out.
     */
    @Override
    public CollectionDocument getLines ()
    {
        return getLines ( linesField );
    }
}
