/*
 * Declares the properties of a requirements entity, each as getter, setter, getNull_ test and
 * setNull_ clear, with a null DEFAULT_ constant for each.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

/**
 * A requirement of a production unit. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Requirements extends Entity {

    final static String DEFAULT_Id = null;
    final static String DEFAULT_Name = null;
    final static ProductionUnit DEFAULT_ProductionUnit = null;
    final static String DEFAULT_Text = null;

    String getId();
    void setId( String value );
    boolean getNull_Id();
    void setNull_Id();

    String getName();
    void setName( String value );
    boolean getNull_Name();
    void setNull_Name();

    /**
     * Only the ProductionUnit link declares DataNotFoundException, so reading it must handle that
     * exception while the string properties never throw it.
     */
    ProductionUnit getProductionUnit() throws DataNotFoundException;
    void setProductionUnit( ProductionUnit value );
    boolean getNull_ProductionUnit();
    void setNull_ProductionUnit();

    String getText();
    void setText( String value );
    boolean getNull_Text();
    void setNull_Text();
}
