/*
 * Declares an article with text descriptors, five numeric quantities and a supplier reference,
 * each with a getter, a setter, a getNull_ test and a setNull_ clear. No DEFAULT_ constants are
 * declared.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

/**
 * An item (article) that can be offered and billed. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface Item extends Entity {

    String getItem();
    void setItem( String value );
    boolean getNull_Item();
    void setNull_Item();

    String getDescription();
    void setDescription( String value );
    boolean getNull_Description();
    void setNull_Description();

    String getGroup();
    void setGroup( String value );
    boolean getNull_Group();
    void setNull_Group();

    String getUnit();
    void setUnit( String value );
    boolean getNull_Unit();
    void setNull_Unit();

    /**
     * Prices and stock figures return primitive doubles, so an unset value can't be told from 0.0
     * except through the matching getNull_ method.
     */
    double getPurchasePrice();
    void setPurchasePrice( double value );
    boolean getNull_PurchasePrice();
    void setNull_PurchasePrice();

    double getSellingPrice();
    void setSellingPrice( double value );
    boolean getNull_SellingPrice();
    void setNull_SellingPrice();

    double getStock();
    void setStock( double value );
    boolean getNull_Stock();
    void setNull_Stock();

    double getMinStock();
    void setMinStock( double value );
    boolean getNull_MinStock();
    void setNull_MinStock();

    /**
     * Garantie is a bare double; the interface states no unit for it.
     */
    double getGarantie();
    void setGarantie( double value );
    boolean getNull_Garantie();
    void setNull_Garantie();

    /**
     * Supplier is typed as the general Entity, so the signature accepts any kind of entity, and
     * reading it declares DataNotFoundException.
     */
    Entity getSupplier() throws DataNotFoundException;
    void setSupplier( Entity value );
    boolean getNull_Supplier();
    void setNull_Supplier();

    String getNote();
    void setNote( String value );
    boolean getNull_Note();
    void setNull_Note();
}
