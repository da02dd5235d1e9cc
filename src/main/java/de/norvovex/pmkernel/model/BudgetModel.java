/*
 * Abstract budget entity that holds its project reference and loads it lazily. Subclasses supply
 * the dates, applyProjectDates and the loading of the project.
 */
package de.norvovex.pmkernel.model;

import com.infodesire.v20.document.DocumentValidity;

import de.norvovex.pmkernel.EntityBase;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.Project;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

/**
 * Budget model: period and project. The project is cached here and loaded on first access
 * through loadProject.
 */
public abstract class BudgetModel extends EntityBase {


    @Override
    public EntityType getEntityType()
    {
        return EntityType.BUDGET;
    }


    public abstract java.util.Date getBegin();


    public abstract void setBegin( java.util.Date begin );


    public abstract java.util.Date getEnd();


    public abstract void setEnd( java.util.Date end );


    /**
     * Sets begin and end to the planned dates of the project.
     */
    public abstract void applyProjectDates() throws DatastoreException, ApplicationException;


    /**
     * Null means not loaded yet; it is filled through setProject, which loadProject is expected to
     * call.
     */
    private Project project;


    public Project getProject()
    {
        // If loadProject leaves the field null, every later call runs it again and returns null.
        if ( project == null )
            loadProject();
        return project;
    }


    public void setProject( Project project )
    {
        // Setting null makes the next getProject load the project again.
        this.project = project;
    }


    protected abstract void loadProject();


    /**
     * No checks beyond those of the document.
     */
    @Override
    public DocumentValidity checkValid()
    {
        return null;
    }
}
