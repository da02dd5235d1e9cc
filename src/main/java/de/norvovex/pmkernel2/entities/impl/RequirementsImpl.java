/*
 * Implements the Requirements entity by storing its four properties in the inherited
 * NamedDataSupport object, data, under the keys "Id", "Name", "ProductionUnit" and "Text". The
 * constructors differ only in where that data object comes from. Each passes
 * PMKernelEntityRealmType.REQUIREMENTS and "Id" to the superclass. Every getter, setter and null
 * accessor is a single call on data with its fixed key, so the key strings must match those used
 * by whatever fills the data.
 */
package de.norvovex.pmkernel2.entities.impl;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.entity.EntityRealm;
import com.infodesire.v20.entity.base.AbstractEntityImpl;
import com.infodesire.v20.entity.base.AbstractEntityRealm;
import com.infodesire.v20.entity.base.DocumentNamedDataSupport;
import com.infodesire.v20.entity.base.NamedDataSupport;
import com.infodesire.v20.entity.base.SimpleNamedDataSupport;

import de.norvovex.pmkernel2.entities.PMKernelEntityRealmType;
import de.norvovex.pmkernel2.entities.ProductionUnit;
import de.norvovex.pmkernel2.entities.Requirements;

public class RequirementsImpl
    extends AbstractEntityImpl
    implements Requirements {

  /**
   * Uses the supplied data object as given, without any checking.
   */
  public RequirementsImpl( EntityRealm realm, NamedDataSupport data ) {
    super( realm, PMKernelEntityRealmType.REQUIREMENTS, data, "Id" );
  }

  /**
   * Wraps a Document as named data. The cast means realm must be an AbstractEntityRealm, otherwise
   * this throws ClassCastException.
   */
  public RequirementsImpl( EntityRealm realm, Document document ) {
    super(
        realm,
        PMKernelEntityRealmType.REQUIREMENTS,
        new DocumentNamedDataSupport(
            (AbstractEntityRealm) realm,
            document
        ),
        "Id"
    );
  }

  /**
   * Starts with a new SimpleNamedDataSupport, for an entity that is built in memory and not loaded
   * from a document.
   */
  public RequirementsImpl( EntityRealm realm ) {
    super( realm, PMKernelEntityRealmType.REQUIREMENTS, new SimpleNamedDataSupport(), "Id" );
  }

  /**
   * Takes over whatever entity.getData() returns, so this object reads and writes through that
   * data.
   */
  public RequirementsImpl( EntityRealm realm, AbstractEntityImpl entity ) {
    super( realm, PMKernelEntityRealmType.REQUIREMENTS, entity.getData(), "Id" );
  }

  public String getId() {
    return data.stringValue( "Id" );
  }

  public void setId( String value ) {
    data.setValue( "Id", value );
  }

  public boolean getNull_Id() {
    return data.getNull( "Id" );
  }

  public void setNull_Id() {
    data.setNull( "Id" );
  }

  public String getName() {
    return data.stringValue( "Name" );
  }

  public void setName( String value ) {
    data.setValue( "Name", value );
  }

  public boolean getNull_Name() {
    return data.getNull( "Name" );
  }

  public void setNull_Name() {
    data.setNull( "Name" );
  }

  public ProductionUnit getProductionUnit() throws DataNotFoundException {
    // The stored entity is cast to ProductionUnit. DataNotFoundException from the lookup reaches
    // the caller, and an entity of another type would cause a ClassCastException.
    return (ProductionUnit) data.entityValue( "ProductionUnit" );
  }

  public void setProductionUnit( ProductionUnit value ) {
    data.setValue( "ProductionUnit", value );
  }

  public boolean getNull_ProductionUnit() {
    return data.getNull( "ProductionUnit" );
  }

  public void setNull_ProductionUnit() {
    data.setNull( "ProductionUnit" );
  }

  public String getText() {
    return data.stringValue( "Text" );
  }

  public void setText( String value ) {
    data.setValue( "Text", value );
  }

  public boolean getNull_Text() {
    return data.getNull( "Text" );
  }

  public void setNull_Text() {
    data.setNull( "Text" );
  }

}
