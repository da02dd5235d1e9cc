/*
 * Keeps an in-memory copy of a Requirements entity's four properties, each in its own
 * SnapshotValue field. It follows the same pattern as the other snapshots. The copying constructor
 * reads through the original's getters. The getters fall back to the Requirements defaults when
 * getNull_X is true. has reports only the fields left unset. The Entity lifecycle methods return
 * constants or do nothing, so the snapshot never reaches a datastore.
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

import de.norvovex.pmkernel2.entities.ProductionUnit;
import de.norvovex.pmkernel2.entities.Requirements;

/**
 * A snapshot of a  Requirements entity.
 *
 */
public class RequirementsSnapshot
    extends AbstractSnapshotEntity
    implements Requirements {

  /**
   * A null field means the property is unset. getNull_X also counts a SnapshotValue whose isNull()
   * is true.
   */
  private SnapshotValue id;
  private SnapshotValue name;
  private SnapshotValue productionUnit;
  private SnapshotValue text;

  /**
   * Default constructor.
   */
  public RequirementsSnapshot() {
  }

  /**
   * Creates a snapshot of the given entity.
   *
   * @param original  The original entity to take a snapshot of.
   */
  public RequirementsSnapshot( Requirements original ) {
    // The values come through the original's getters, so a null property in the original arrives
    // here as that getter's default, not as an unset field.
    setId( original.getId() );
    setName( original.getName() );
    // A DataNotFoundException from the production-unit lookup is swallowed. productionUnit then
    // stays null, while id, name and text are still copied.
    try {
      setProductionUnit( original.getProductionUnit() );
    } catch ( DataNotFoundException ex ) {
    }
    setText( original.getText() );
  }

  public String getId() {
    if ( getNull_Id() ) {
      return Requirements.DEFAULT_Id;
    } else {
      return this.id.stringValue();
    }
  }

  public void setId( String value ) {
    this.id = new SnapshotValue( value );
  }

  public boolean getNull_Id() {
    return this.id == null || this.id.isNull();
  }

  public void setNull_Id() {
    this.id = null;
  }

  public String getName() {
    if ( getNull_Name() ) {
      return Requirements.DEFAULT_Name;
    } else {
      return this.name.stringValue();
    }
  }

  public void setName( String value ) {
    this.name = new SnapshotValue( value );
  }

  public boolean getNull_Name() {
    return this.name == null || this.name.isNull();
  }

  public void setNull_Name() {
    this.name = null;
  }

  /**
   * An unset field returns Requirements.DEFAULT_ProductionUnit without any lookup. Otherwise the
   * stored entity is cast to ProductionUnit, so a different entity type would fail here with
   * ClassCastException.
   */
  public ProductionUnit getProductionUnit() throws DataNotFoundException {
    if ( getNull_ProductionUnit() ) {
      return Requirements.DEFAULT_ProductionUnit;
    } else {
      return (ProductionUnit) this.productionUnit.entityValue();
    }
  }

  /**
   * Wrapping a new SnapshotValue replaces any earlier value and makes has("productionUnit") false.
   */
  public void setProductionUnit( ProductionUnit value ) {
    this.productionUnit = new SnapshotValue( value );
  }

  public boolean getNull_ProductionUnit() {
    return this.productionUnit == null || this.productionUnit.isNull();
  }

  public void setNull_ProductionUnit() {
    this.productionUnit = null;
  }

  public String getText() {
    if ( getNull_Text() ) {
      return Requirements.DEFAULT_Text;
    } else {
      return this.text.stringValue();
    }
  }

  public void setText( String value ) {
    this.text = new SnapshotValue( value );
  }

  public boolean getNull_Text() {
    return this.text == null || this.text.isNull();
  }

  public void setNull_Text() {
    this.text = null;
  }

  /** Returns whether the named field is missing in this snapshot.
   *
   * @param field  The field to check.
   * @return  True, if the field is missing, not initialized.
   */
  public boolean has( String field ) {
    // Keys are the lower-camel property names, unlike the capitalised data keys used by
    // RequirementsImpl. A null argument throws NullPointerException.
    if ( field.equals( "id" ) ) {
      return this.id == null;
    } else if ( field.equals( "name" ) ) {
      return this.name == null;
    } else if ( field.equals( "productionUnit" ) ) {
      return this.productionUnit == null;
    } else if ( field.equals( "text" ) ) {
      return this.text == null;
    }
    // An unknown name returns false, which looks the same as a field that is set.
    return false;
  }

  /**
   * The entity type, realm, validity, caption and view methods all return null here, and callers
   * must handle that.
   */
  public EntityType getEntityType() {
    return null;
  }

  public EntityRealm getRealm() {
    return null;
  }

  public DocumentValidity checkValid() {
    return null;
  }

  /**
   * Both save overloads, remove and reload are empty, so setter changes never leave this object.
   */
  public void save() throws ApplicationException, DatastoreException {
  }

  public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
  }

  public void remove() throws ApplicationException, DatastoreException {
  }

  public boolean getRemoveAllowed() {
    return false;
  }

  public boolean getUpdateAllowed() {
    return true;
  }

  public String getCaption( boolean includeType ) {
    return null;
  }

  public void reload() throws DatastoreException {
  }

  /**
   * An overload of equals with an Entity parameter, not Object.equals(Object). It returns false
   * for every argument, even this snapshot itself.
   */
  public boolean equals( Entity entity ) {
    return false;
  }

  public boolean isPersistent() {
    return false;
  }

  public boolean getReadAllowed() {
    return true;
  }

  public View createView( Application application ) {
    return null;
  }

  public IndividualAccessRights getIndividualAccessRights() {
    return null;
  }

  /**
   * The argument is discarded, and getIndividualAccessRights() still returns null.
   */
  public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {
  }

  public boolean rightsHaveChanged() {
    return false;
  }

}
