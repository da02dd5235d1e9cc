/*
 * Represents a cost-center entity whose attributes live in the inherited data store rather than in
 * fields: each accessor reads or writes one named key ("CostCenter", "Description", "BookingID",
 * "ValidBeginDate", "ValidEndDate", "ShortText", "Note"), and each getNull_/setNull_ pair tests or
 * clears that key. The constructors differ only in where the store comes from, and all of them
 * pass the realm type COST_CENTER and the type name "CostCenter" to AbstractEntityImpl. The
 * CostCenter key also serves as the id.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.CostCenter;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;

import java.util.Date;

public class CostCenterImpl
    extends AbstractEntityImpl
    implements CostCenter {

    public CostCenterImpl (EntityRealm realm, NamedDataSupport data) {
        super(realm, PMKernelEntityRealmType.COST_CENTER, data, "CostCenter");
    }


    /**
     * The realm is cast to AbstractEntityRealm for DocumentNamedDataSupport, so any other
     * EntityRealm implementation fails here with a ClassCastException.
     */
    public CostCenterImpl (EntityRealm realm, Document document) {
        super(realm,
            PMKernelEntityRealmType.COST_CENTER,
            new DocumentNamedDataSupport((AbstractEntityRealm) realm, document),
            "CostCenter");
    }


    /**
     * Starts from a new SimpleNamedDataSupport instead of a document.
     */
    public CostCenterImpl (EntityRealm realm) {
        super(realm,
            PMKernelEntityRealmType.COST_CENTER,
            new SimpleNamedDataSupport(),
            "CostCenter");
    }


    /**
     * Builds on the store returned by the other entity's getData(), treating that entity's data as
     * a cost center without reading any field here.
     */
    public CostCenterImpl (EntityRealm realm, AbstractEntityImpl entity) {
        super(realm,
            PMKernelEntityRealmType.COST_CENTER,
            entity.getData(),
            "CostCenter");
    }


    /**
     * Key strings are checked only at run time, so the getter, setter and both null accessors of
     * one attribute must all use the identical name.
     */
    public String getCostCenter () {
        return data.stringValue("CostCenter");
    }


    public void setCostCenter (String value) {
        data.setValue("CostCenter", value);
    }


    public boolean getNull_CostCenter () {
        return data.getNull("CostCenter");
    }


    public void setNull_CostCenter () {
        data.setNull("CostCenter");
    }


    public String getDescription () {
        return data.stringValue("Description");
    }


    public void setDescription (String value) {
        data.setValue("Description", value);
    }


    public boolean getNull_Description () {
        return data.getNull("Description");
    }


    public void setNull_Description () {
        data.setNull("Description");
    }


    public String getBookingID () {
        return data.stringValue("BookingID");
    }


    public void setBookingID (String value) {
        data.setValue("BookingID", value);
    }


    public boolean getNull_BookingID () {
        return data.getNull("BookingID");
    }


    public void setNull_BookingID () {
        data.setNull("BookingID");
    }


    /**
     * Date attributes go through dateValue and setValue with a java.util.Date; ValidBeginDate and
     * ValidEndDate are stored independently, with no ordering check between them here.
     */
    public Date getValidBeginDate () {
        return data.dateValue("ValidBeginDate");
    }


    public void setValidBeginDate (Date value) {
        data.setValue("ValidBeginDate", value);
    }


    public boolean getNull_ValidBeginDate () {
        return data.getNull("ValidBeginDate");
    }


    public void setNull_ValidBeginDate () {
        data.setNull("ValidBeginDate");
    }


    public Date getValidEndDate () {
        return data.dateValue("ValidEndDate");
    }


    public void setValidEndDate (Date value) {
        data.setValue("ValidEndDate", value);
    }


    public boolean getNull_ValidEndDate () {
        return data.getNull("ValidEndDate");
    }


    public void setNull_ValidEndDate () {
        data.setNull("ValidEndDate");
    }


    public String getShortText () {
        return data.stringValue("ShortText");
    }


    public void setShortText (String value) {
        data.setValue("ShortText", value);
    }


    public boolean getNull_ShortText () {
        return data.getNull("ShortText");
    }


    public void setNull_ShortText () {
        data.setNull("ShortText");
    }


    public String getNote () {
        return data.stringValue("Note");
    }


    public void setNote (String value) {
        data.setValue("Note", value);
    }


    public boolean getNull_Note () {
        return data.getNull("Note");
    }


    public void setNull_Note () {
        data.setNull("Note");
    }



    /**
     * The id is the CostCenter value itself: setId("4711") writes the key "CostCenter", and
     * getCostCenter() then returns "4711".
     */
    public String getId () {
        return getCostCenter();
    }


    public void setId (String value) {
        setCostCenter(value);
    }



}
