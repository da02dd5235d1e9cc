/*
 * Represents an Item entity whose properties all live in the named-data object inherited from
 * AbstractEntityImpl, each stored under a key equal to its property name. Text properties use
 * stringValue, while the prices, the stock levels and Garantie use doubleValue. Supplier holds a
 * generic Entity reference. The key name passed to the base class is "Item", and getId and setId
 * delegate to the Item property, so the identifier and the Item value are one stored entry.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.Entity;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.Item;
import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;

public class ItemImpl extends AbstractEntityImpl implements Item {

      /**
       * Wraps a data object supplied by the caller; every accessor reads and writes straight
       * through it.
       */
      public ItemImpl(EntityRealm realm, NamedDataSupport data) {
            super(realm, PMKernelEntityRealmType.ITEM, data, "Item");
      }

      public ItemImpl(EntityRealm realm, Document document) {
            // The realm must be an AbstractEntityRealm at runtime, otherwise the cast throws
            // ClassCastException before the base constructor runs.
            super(realm, PMKernelEntityRealmType.ITEM, new DocumentNamedDataSupport((AbstractEntityRealm)realm, document), "Item");
      }

      public ItemImpl(EntityRealm realm) {
            // Starts from a new, empty SimpleNamedDataSupport, for an item built in memory.
            super(realm, PMKernelEntityRealmType.ITEM, new SimpleNamedDataSupport(), "Item");
      }

      public ItemImpl(EntityRealm realm, AbstractEntityImpl entity) {
            // Reuses whatever data object the other entity's getData() returns, under the ITEM
            // type and the "Item" key.
            super(realm, PMKernelEntityRealmType.ITEM, entity.getData(), "Item");
      }
      
      
      
      

			
			// PROPERTY Item
			
			@Override
			public String getItem() {
				// Item is the identifying property; getId further down returns this same value.
				return data.stringValue("Item");
			}
			
			@Override
			public void setItem(String value) {
				data.setValue("Item", value);
			}
			
			@Override
			public boolean getNull_Item() {
				return data.getNull("Item");
			}
			
			@Override
			public void setNull_Item() {
				data.setNull("Item");
			}
			
			
			
			
			// PROPERTY Description
			
			@Override
			public String getDescription() {
				return data.stringValue("Description");
			}
			
			@Override
			public void setDescription(String value) {
				data.setValue("Description", value);
			}
			
			@Override
			public boolean getNull_Description() {
				return data.getNull("Description");
			}
			
			@Override
			public void setNull_Description() {
				data.setNull("Description");
			}
			
			
			
			
			// PROPERTY Group
			
			@Override
			public String getGroup() {
				return data.stringValue("Group");
			}
			
			@Override
			public void setGroup(String value) {
				data.setValue("Group", value);
			}
			
			@Override
			public boolean getNull_Group() {
				return data.getNull("Group");
			}
			
			@Override
			public void setNull_Group() {
				data.setNull("Group");
			}
			
			
			
			
			// PROPERTY Unit
			
			@Override
			public String getUnit() {
				return data.stringValue("Unit");
			}
			
			@Override
			public void setUnit(String value) {
				data.setValue("Unit", value);
			}
			
			@Override
			public boolean getNull_Unit() {
				return data.getNull("Unit");
			}
			
			@Override
			public void setNull_Unit() {
				data.setNull("Unit");
			}
			
			
			
			
			// PROPERTY PurchasePrice
			
			@Override
			public double getPurchasePrice() {
				// Prices are plain doubles, and a primitive double cannot be null. So whether the
				// entry is null must be asked through getNull_PurchasePrice, not read from the
				// returned number.
				return data.doubleValue("PurchasePrice");
			}
			
			@Override
			public void setPurchasePrice(double value) {
				data.setValue("PurchasePrice", value);
			}
			
			@Override
			public boolean getNull_PurchasePrice() {
				return data.getNull("PurchasePrice");
			}
			
			/**
			 * Marks the price as null in the data object; callers should check
			 * getNull_PurchasePrice before trusting getPurchasePrice.
			 */
			@Override
			public void setNull_PurchasePrice() {
				data.setNull("PurchasePrice");
			}
			
			
			
			
			// PROPERTY SellingPrice
			
			@Override
			public double getSellingPrice() {
				return data.doubleValue("SellingPrice");
			}
			
			@Override
			public void setSellingPrice(double value) {
				data.setValue("SellingPrice", value);
			}
			
			@Override
			public boolean getNull_SellingPrice() {
				return data.getNull("SellingPrice");
			}
			
			@Override
			public void setNull_SellingPrice() {
				data.setNull("SellingPrice");
			}
			
			
			
			
			// PROPERTY Stock
			
			@Override
			public double getStock() {
				// Stock and MinStock are both doubles, so fractional quantities are stored as
				// given, and no code here compares the two.
				return data.doubleValue("Stock");
			}
			
			@Override
			public void setStock(double value) {
				data.setValue("Stock", value);
			}
			
			@Override
			public boolean getNull_Stock() {
				return data.getNull("Stock");
			}
			
			@Override
			public void setNull_Stock() {
				data.setNull("Stock");
			}
			
			
			
			
			// PROPERTY MinStock
			
			@Override
			public double getMinStock() {
				return data.doubleValue("MinStock");
			}
			
			@Override
			public void setMinStock(double value) {
				data.setValue("MinStock", value);
			}
			
			@Override
			public boolean getNull_MinStock() {
				return data.getNull("MinStock");
			}
			
			@Override
			public void setNull_MinStock() {
				data.setNull("MinStock");
			}
			
			
			
			
			// PROPERTY Garantie
			
			@Override
			public double getGarantie() {
				// Garantie is kept as a double like the prices, with no unit attached in this
				// class.
				return data.doubleValue("Garantie");
			}
			
			@Override
			public void setGarantie(double value) {
				data.setValue("Garantie", value);
			}
			
			@Override
			public boolean getNull_Garantie() {
				return data.getNull("Garantie");
			}
			
			@Override
			public void setNull_Garantie() {
				data.setNull("Garantie");
			}
			
			
			
			
			// PROPERTY Supplier
			
			@Override
			public Entity getSupplier() throws DataNotFoundException {
				// Unlike the references in IssueImpl, Supplier is returned without a cast, so
				// callers get a plain Entity and must check its type themselves.
				return data.entityValue("Supplier");
			}
			
			@Override
			public void setSupplier(Entity value) {
				data.setValue("Supplier", value);
			}
			
			@Override
			public boolean getNull_Supplier() {
				return data.getNull("Supplier");
			}
			
			@Override
			public void setNull_Supplier() {
				data.setNull("Supplier");
			}
			
			
			
			
			// PROPERTY Note
			
			@Override
			public String getNote() {
				return data.stringValue("Note");
			}
			
			@Override
			public void setNote(String value) {
				data.setValue("Note", value);
			}
			
			@Override
			public boolean getNull_Note() {
				return data.getNull("Note");
			}
			
			@Override
			public void setNull_Note() {
				data.setNull("Note");
			}
			
      
      
      /**
       * The identifier is the Item property, matching the "Item" key given to the base
       * constructor. For example, setId("A-100") stores "A-100" under "Item", and both getItem()
       * and getId() then return it.
       */
      @Override
      public String getId() {
        return getItem();
      }
      
      
      /**
       * Writes the same key as setItem, so changing the identifier also changes the Item property
       * and the other way round.
       */
      public void setId( String value ) {
        setItem( value );
      }
      
} // ItemImpl
