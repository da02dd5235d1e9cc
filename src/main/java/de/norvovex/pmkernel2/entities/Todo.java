package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 *
 * The entity TODO.
 * 
 */
public interface Todo extends Entity {

    final static String      DEFAULT_Id                 = null;
    final static Todo        DEFAULT_ParentTodo         = null;
    /**
     * State is the only property whose default is not null: "Recorded".
     */
    final static String      DEFAULT_State              = "Recorded";
    final static Date        DEFAULT_Date               = null;
    final static String      DEFAULT_Name               = null;
    final static String      DEFAULT_Note               = null;
    final static Employee    DEFAULT_Employee           = null;
    final static Collection  DEFAULT_SubTodos           = null;
    final static Customer    DEFAULT_Customer           = null;
    final static Contact     DEFAULT_Contact            = null;
    final static Job         DEFAULT_Job                = null;

    String getId();
    void setId( String id );
    boolean getNull_Id();
    void setNull_Id();

    Todo getParentTodo() throws DataNotFoundException;
    void setParentTodo( Todo parentTodo );
    boolean getNull_ParentTodo();
    void setNull_ParentTodo();

    String getState();
    void setState( String state );
    boolean getNull_State();
    void setNull_State();

    Date getDate();
    void setDate( Date date );
    boolean getNull_Date();
    void setNull_Date();

    String getName();
    void setName( String name );
    boolean getNull_Name();
    void setNull_Name();

    String getNote();
    void setNote( String note );
    boolean getNull_Note();
    void setNull_Note();

    Employee getEmployee() throws DataNotFoundException;
    void setEmployee( Employee employee );
    boolean getNull_Employee();
    void setNull_Employee();

    Collection getSubTodos();
    void setSubTodos( Collection subTodos );
    boolean getNull_SubTodos();
    void setNull_SubTodos();

    Customer getCustomer() throws DataNotFoundException;
    void setCustomer( Customer customer );
    boolean getNull_Customer();
    void setNull_Customer();

    Contact getContact() throws DataNotFoundException;
    void setContact( Contact contact );
    boolean getNull_Contact();
    void setNull_Contact();

    Job getJob() throws DataNotFoundException;
    void setJob( Job job );
    boolean getNull_Job();
    void setNull_Job();


}
