/*
 * Ties an effort share detail to its header: the EffortShare link names the header, whose document
 * is wrapped as an EffortShare.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

/**
 * Business object for an EffortShareDetail document: the part of an effort share (linked in
 * EffortShare) that goes to one unit or cost center. Its rights follow its project.
 */
public class EffortShareDetail extends LineImpl
{
    public EffortShareDetail ( Document bobData )
    {
        super ( bobData, "EffortShare" );
    }


    @Override
    protected Header createHeader ( Document headerDocument )
    {
        return new EffortShare ( headerDocument );
    }
}
