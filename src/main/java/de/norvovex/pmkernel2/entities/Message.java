/*
 * Declares the properties of a message entity, each as four methods: a getter, a setter, a
 * getNull_ test and a setNull_ clear. A caller that must tell an unset property from a stored
 * value checks getNull_ before reading, and clears a property with setNull_ instead of passing
 * null to the setter.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Date;

/**
 * A message sent to employees and contacts. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Message extends Entity {

    String getId();
    void setId( String value );
    boolean getNull_Id();
    void setNull_Id();

    Entity getIssue() throws DataNotFoundException;
    void setIssue( Entity value );
    boolean getNull_Issue();
    void setNull_Issue();

    String getInOut();
    void setInOut( String value );
    boolean getNull_InOut();
    void setNull_InOut();

    String getCallMedia();
    void setCallMedia( String value );
    boolean getNull_CallMedia();
    void setNull_CallMedia();

    java.util.Date getDate();
    void setDate( java.util.Date value );
    boolean getNull_Date();
    void setNull_Date();

    String getText();
    void setText( String value );
    boolean getNull_Text();
    void setNull_Text();

    /**
     * Issue, Contact and SenderRecipient are the only getters that declare the checked
     * DataNotFoundException, so every read of one of these links must handle it while the plain
     * value getters never need to.
     */
    Contact getContact() throws DataNotFoundException;
    void setContact( Contact value );
    boolean getNull_Contact();
    void setNull_Contact();

    Employee getSenderRecipient() throws DataNotFoundException;
    void setSenderRecipient( Employee value );
    boolean getNull_SenderRecipient();
    void setNull_SenderRecipient();
}
