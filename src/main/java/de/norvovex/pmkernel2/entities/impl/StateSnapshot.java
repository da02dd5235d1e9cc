/*
 * Holds a detached, in-memory copy of a State's eight values, each wrapped in a SnapshotValue, so
 * the copy can be read through the State interface. Every property follows one pattern: setX wraps
 * the value, setNull_X drops the holder, getNull_X treats a missing holder or a holder reporting
 * null as null, and getX then returns a fallback instead of touching the holder. The copy
 * constructor fills all eight through these setters. The Entity part does no persistence work:
 * save, remove and reload have empty bodies and the queries return null or fixed values.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.UpdateHints;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.EntityType;
import com.infodesire.v20.entity.base.AbstractSnapshotEntity;
import com.infodesire.v20.entity.base.SnapshotValue;
import com.infodesire.v20.gui.View;

import de.norvovex.pmkernel2.entities.Project;
import de.norvovex.pmkernel2.entities.State;

import java.util.Date;

public class StateSnapshot extends AbstractSnapshotEntity implements State {

    
    /**
     * A null holder means the value was never set or was cleared by setNull_ID; the same rule
     * holds for the seven fields below.
     */
    private SnapshotValue iD;
    private SnapshotValue number;
    private SnapshotValue project;
    private SnapshotValue reportDate;
    private SnapshotValue state;
    private SnapshotValue employee;
    private SnapshotValue note;
    private SnapshotValue explanation;

    
    
    public StateSnapshot() {
    }

    
    
    /**
     * Copies all values of the given state.
     */
    public StateSnapshot( State original ) {
        setID( original.getID() );
        setNumber( original.getNumber() );
        // A DataNotFoundException from the original's linked project leaves this field unset, so
        // getNull_Project stays true and getProject falls back to DEFAULT_Project.
        try {
            setProject( original.getProject() );
        }
        catch( DataNotFoundException ex ) {
            // nothing to do
        }
        setReportDate( original.getReportDate() );
        // State is a primitive double, so the copy holds whatever number the original's getState
        // returns, even when the original's own state is null.
        setState( original.getState() );
        try {
            // As with the project, a missing employee entity leaves the holder null rather than
            // aborting the copy.
            setEmployee( original.getEmployee() );
        }
        catch( DataNotFoundException ex ) {
            // nothing to do
        }
        setNote( original.getNote() );
        setExplanation( original.getExplanation() );
    }

    

    // State

    @Override
    public String getID() {
        if( getNull_ID() ) {
            return DEFAULT_ID;
        }
        return iD.stringValue();
    }

    @Override
    public void setID( String value ) {
        this.iD = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_ID() {
        return iD == null || iD.isNull();
    }

    @Override
    public void setNull_ID() {
        this.iD = null;
    }

    @Override
    public String getNumber() {
        if( getNull_Number() ) {
            return DEFAULT_Number;
        }
        return number.stringValue();
    }

    @Override
    public void setNumber( String value ) {
        this.number = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_Number() {
        return number == null || number.isNull();
    }

    @Override
    public void setNull_Number() {
        this.number = null;
    }

    @Override
    public Project getProject() throws DataNotFoundException {
        if( getNull_Project() ) {
            return DEFAULT_Project;
        }
        // The cast assumes the holder was filled through setProject; entityValue resolves the
        // stored entity.
        return (Project) project.entityValue();
    }

    @Override
    public void setProject( Project value ) {
        this.project = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_Project() {
        return project == null || project.isNull();
    }

    @Override
    public void setNull_Project() {
        this.project = null;
    }

    @Override
    public Date getReportDate() {
        if( getNull_ReportDate() ) {
            return DEFAULT_ReportDate;
        }
        return reportDate.dateValue();
    }

    @Override
    public void setReportDate( Date value ) {
        this.reportDate = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_ReportDate() {
        return reportDate == null || reportDate.isNull();
    }

    @Override
    public void setNull_ReportDate() {
        this.reportDate = null;
    }

    @Override
    public double getState() {
        if( getNull_State() ) {
            // A null state reads as 0 rather than a DEFAULT_ constant, so a caller that must tell
            // a real 0 from an unset state has to check getNull_State first.
            return 0;
        }
        return state.doubleValue();
    }

    @Override
    public void setState( double value ) {
        this.state = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_State() {
        return state == null || state.isNull();
    }

    @Override
    public void setNull_State() {
        this.state = null;
    }

    @Override
    public Entity getEmployee() throws DataNotFoundException {
        if( getNull_Employee() ) {
            return DEFAULT_Employee;
        }
        return employee.entityValue();
    }

    @Override
    public void setEmployee( Entity value ) {
        this.employee = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_Employee() {
        return employee == null || employee.isNull();
    }

    @Override
    public void setNull_Employee() {
        this.employee = null;
    }

    @Override
    public String getNote() {
        if( getNull_Note() ) {
            return DEFAULT_Note;
        }
        return note.stringValue();
    }

    @Override
    public void setNote( String value ) {
        this.note = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_Note() {
        return note == null || note.isNull();
    }

    @Override
    public void setNull_Note() {
        this.note = null;
    }

    @Override
    public String getExplanation() {
        if( getNull_Explanation() ) {
            return DEFAULT_Explanation;
        }
        return explanation.stringValue();
    }

    @Override
    public void setExplanation( String value ) {
        this.explanation = new SnapshotValue( value );
    }

    @Override
    public boolean getNull_Explanation() {
        return explanation == null || explanation.isNull();
    }

    @Override
    public void setNull_Explanation() {
        this.explanation = null;
    }

    @Override
    public String getId() {
        // Both spellings share the iD field, so getId also yields DEFAULT_ID when it is unset.
        return getID();
    }
    
    public void setId( String value ) {
        setID( value );
    }

    @Override
    public boolean has( String field ) {
        if( field.equals( "iD" ) ) {
            return iD == null;
        }
        if( field.equals( "number" ) ) {
            return number == null;
        }
        if( field.equals( "project" ) ) {
            return project == null;
        }
        if( field.equals( "reportDate" ) ) {
            return reportDate == null;
        }
        if( field.equals( "state" ) ) {
            return state == null;
        }
        if( field.equals( "employee" ) ) {
            return employee == null;
        }
        if( field.equals( "note" ) ) {
            return note == null;
        }
        if( field.equals( "explanation" ) ) {
            return explanation == null;
        }
        return false;
    }
    
    

    // Entity
    
    @Override
    public EntityType getEntityType() {
        return null;
    }

    @Override
    public EntityRealm getRealm() {
        return null;
    }

    @Override
    public DocumentValidity checkValid() {
        return null;
    }

    /**
     * Saving, removing or reloading a snapshot changes nothing, so edits made through the setters
     * live only in this object.
     */
    @Override
    public void save() throws ApplicationException, DatastoreException {
    }

    @Override
    public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
    }

    @Override
    public void remove() throws ApplicationException, DatastoreException {
    }

    @Override
    public boolean getRemoveAllowed() {
        return false;
    }

    @Override
    public boolean getUpdateAllowed() {
        return true;
    }

    @Override
    public String getCaption( boolean includeType ) {
        return null;
    }

    @Override
    public void reload() throws DatastoreException {
    }

    /**
     * This overloads rather than overrides Object.equals, so equals(Object) calls and hash-based
     * collections still use identity; this version returns false even when passed the same
     * snapshot.
     */
    public boolean equals( Entity entity ) {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean getReadAllowed() {
        return true;
    }
    
    @Override
    public View createView(Application application){
        return null;
    }

    @Override
    public IndividualAccessRights getIndividualAccessRights () {
        return null;
    }

    @Override
    public void setIndividualAccessRights (IndividualAccessRights individualAccessRights) {
        // do nothing
    }

    @Override
    public boolean rightsHaveChanged () {
        return false;
    }
    
}
