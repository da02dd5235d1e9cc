/*
 * Keeps an in-memory copy of a ReleaseVersion's properties, each held in its own SnapshotValue
 * field. The copying constructor reads every property through the original's getters and stores it
 * through the matching setters. The no-argument constructor leaves every field unset. Each getter
 * asks getNull_X first and falls back to a ReleaseVersion default when the field is unset or its
 * SnapshotValue reports null, so a read never dereferences a null field. has reports only the
 * unset case. The Entity lifecycle methods return fixed answers or do nothing, so no code here
 * reaches a datastore, realm or view.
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

import de.norvovex.pmkernel2.entities.ReleaseVersion;

import java.util.Collection;
import java.util.Date;

/**
 * A snapshot of a  ReleaseVersion entity.
 *
 */
public class ReleaseVersionSnapshot
    extends AbstractSnapshotEntity
    implements ReleaseVersion {

  /**
   * Every field has two empty states. A null reference means the property was never set, or was
   * cleared by setNull_X. A non-null SnapshotValue whose isNull() is true is the second state.
   * getNull_X treats both alike, while has(String) looks only at the null reference.
   */
  private SnapshotValue id;
  private SnapshotValue releaseHead;
  private SnapshotValue name;
  private SnapshotValue description;
  private SnapshotValue versionNumber;
  private SnapshotValue versionDate;
  private SnapshotValue validFrom;
  private SnapshotValue validTo;
  private SnapshotValue installationDate;
  private SnapshotValue installationBy;
  private SnapshotValue installationType;
  private SnapshotValue licenceAmount;
  private SnapshotValue licenceBegin;
  private SnapshotValue licenceEnd;
  private SnapshotValue releaseIndex;
  private SnapshotValue patch;
  private SnapshotValue rules;
  private SnapshotValue projects;
  private SnapshotValue jobs;
  private SnapshotValue include;
  private SnapshotValue exclude;
  private SnapshotValue moduleVersions;

  /**
   * Default constructor.
   */
  public ReleaseVersionSnapshot() {
  }

  /**
   * Creates a snapshot of the given entity.
   *
   * @param original  The original entity to take a snapshot of.
   */
  public ReleaseVersionSnapshot( ReleaseVersion original ) {
    // The original's getters already substitute their own defaults, so a property that is null in
    // the original is stored here as whatever that getter returned. It is not stored as unset, and
    // has() on the snapshot reports it as present.
    setId( original.getId() );
    // Only the entity reference can throw DataNotFoundException. Catching it here lets the other
    // twenty-one properties still be copied when the head cannot be loaded.
    try {
      // If the lookup fails, releaseHead stays null. getReleaseHead() then returns
      // DEFAULT_ReleaseHead, and has("releaseHead") returns true.
      setReleaseHead( original.getReleaseHead() );
    } catch ( DataNotFoundException ex ) {
    }
    setName( original.getName() );
    setDescription( original.getDescription() );
    setVersionNumber( original.getVersionNumber() );
    setVersionDate( original.getVersionDate() );
    setValidFrom( original.getValidFrom() );
    setValidTo( original.getValidTo() );
    setInstallationDate( original.getInstallationDate() );
    setInstallationBy( original.getInstallationBy() );
    setInstallationType( original.getInstallationType() );
    setLicenceAmount( original.getLicenceAmount() );
    setLicenceBegin( original.getLicenceBegin() );
    setLicenceEnd( original.getLicenceEnd() );
    setReleaseIndex( original.getReleaseIndex() );
    setPatch( original.getPatch() );
    setRules( original.getRules() );
    setProjects( original.getProjects() );
    setJobs( original.getJobs() );
    setInclude( original.getInclude() );
    setExclude( original.getExclude() );
    setModuleVersions( original.getModuleVersions() );
  }

  /**
   * Example: in a snapshot made with the no-argument constructor, id is null, so this returns
   * ReleaseVersion.DEFAULT_Id. After setId("R1") it returns the string held in the SnapshotValue.
   */
  public String getId() {
    if ( getNull_Id() ) {
      return ReleaseVersion.DEFAULT_Id;
    } else {
      return this.id.stringValue();
    }
  }

  /**
   * Each setter replaces the field with a new SnapshotValue rather than changing the old one. Any
   * earlier value is simply discarded, and after the call has("id") is false.
   */
  public void setId( String value ) {
    this.id = new SnapshotValue( value );
  }

  /**
   * The short-circuit on null comes first, so isNull() is only called on an existing
   * SnapshotValue.
   */
  public boolean getNull_Id() {
    return this.id == null || this.id.isNull();
  }

  /**
   * Clearing the reference returns the property to the never-set state that has("id") detects.
   * This differs from storing a SnapshotValue that is itself null.
   */
  public void setNull_Id() {
    this.id = null;
  }

  /**
   * The throws clause comes from the ReleaseVersion interface. Here entityValue() on the stored
   * SnapshotValue is the only call that can raise it.
   */
  public Entity getReleaseHead() throws DataNotFoundException {
    if ( getNull_ReleaseHead() ) {
      return ReleaseVersion.DEFAULT_ReleaseHead;
    } else {
      return this.releaseHead.entityValue();
    }
  }

  public void setReleaseHead( Entity value ) {
    this.releaseHead = new SnapshotValue( value );
  }

  public boolean getNull_ReleaseHead() {
    return this.releaseHead == null || this.releaseHead.isNull();
  }

  public void setNull_ReleaseHead() {
    this.releaseHead = null;
  }

  public String getName() {
    if ( getNull_Name() ) {
      return ReleaseVersion.DEFAULT_Name;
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

  public String getDescription() {
    if ( getNull_Description() ) {
      return ReleaseVersion.DEFAULT_Description;
    } else {
      return this.description.stringValue();
    }
  }

  public void setDescription( String value ) {
    this.description = new SnapshotValue( value );
  }

  public boolean getNull_Description() {
    return this.description == null || this.description.isNull();
  }

  public void setNull_Description() {
    this.description = null;
  }

  public String getVersionNumber() {
    if ( getNull_VersionNumber() ) {
      return ReleaseVersion.DEFAULT_VersionNumber;
    } else {
      return this.versionNumber.stringValue();
    }
  }

  public void setVersionNumber( String value ) {
    this.versionNumber = new SnapshotValue( value );
  }

  public boolean getNull_VersionNumber() {
    return this.versionNumber == null || this.versionNumber.isNull();
  }

  public void setNull_VersionNumber() {
    this.versionNumber = null;
  }

  /**
   * Date properties are read back through SnapshotValue.dateValue(). Every Date getter in this
   * class follows the same default-then-value pattern as the String getters.
   */
  public Date getVersionDate() {
    if ( getNull_VersionDate() ) {
      return ReleaseVersion.DEFAULT_VersionDate;
    } else {
      return this.versionDate.dateValue();
    }
  }

  public void setVersionDate( Date value ) {
    this.versionDate = new SnapshotValue( value );
  }

  public boolean getNull_VersionDate() {
    return this.versionDate == null || this.versionDate.isNull();
  }

  public void setNull_VersionDate() {
    this.versionDate = null;
  }

  public Date getValidFrom() {
    if ( getNull_ValidFrom() ) {
      return ReleaseVersion.DEFAULT_ValidFrom;
    } else {
      return this.validFrom.dateValue();
    }
  }

  public void setValidFrom( Date value ) {
    this.validFrom = new SnapshotValue( value );
  }

  public boolean getNull_ValidFrom() {
    return this.validFrom == null || this.validFrom.isNull();
  }

  public void setNull_ValidFrom() {
    this.validFrom = null;
  }

  public Date getValidTo() {
    if ( getNull_ValidTo() ) {
      return ReleaseVersion.DEFAULT_ValidTo;
    } else {
      return this.validTo.dateValue();
    }
  }

  public void setValidTo( Date value ) {
    this.validTo = new SnapshotValue( value );
  }

  public boolean getNull_ValidTo() {
    return this.validTo == null || this.validTo.isNull();
  }

  public void setNull_ValidTo() {
    this.validTo = null;
  }

  public Date getInstallationDate() {
    if ( getNull_InstallationDate() ) {
      return ReleaseVersion.DEFAULT_InstallationDate;
    } else {
      return this.installationDate.dateValue();
    }
  }

  public void setInstallationDate( Date value ) {
    this.installationDate = new SnapshotValue( value );
  }

  public boolean getNull_InstallationDate() {
    return this.installationDate == null || this.installationDate.isNull();
  }

  public void setNull_InstallationDate() {
    this.installationDate = null;
  }

  /**
   * Collection properties are stored with the raw Collection type and returned through
   * collectionValue(). Whether the returned collection is the same instance that was passed in
   * depends on SnapshotValue.
   */
  public Collection getInstallationBy() {
    if ( getNull_InstallationBy() ) {
      return ReleaseVersion.DEFAULT_InstallationBy;
    } else {
      return this.installationBy.collectionValue();
    }
  }

  public void setInstallationBy( Collection value ) {
    this.installationBy = new SnapshotValue( value );
  }

  public boolean getNull_InstallationBy() {
    return this.installationBy == null || this.installationBy.isNull();
  }

  public void setNull_InstallationBy() {
    this.installationBy = null;
  }

  public String getInstallationType() {
    if ( getNull_InstallationType() ) {
      return ReleaseVersion.DEFAULT_InstallationType;
    } else {
      return this.installationType.stringValue();
    }
  }

  public void setInstallationType( String value ) {
    this.installationType = new SnapshotValue( value );
  }

  public boolean getNull_InstallationType() {
    return this.installationType == null || this.installationType.isNull();
  }

  public void setNull_InstallationType() {
    this.installationType = null;
  }

  /**
   * This is the only getter without a DEFAULT_ constant. An unset or null licence amount reads as
   * the literal 0, so callers cannot tell it apart from an explicit 0 without calling
   * getNull_LicenceAmount().
   */
  public int getLicenceAmount() {
    if ( getNull_LicenceAmount() ) {
      return 0;
    } else {
      return this.licenceAmount.intValue();
    }
  }

  /**
   * The primitive int is passed to SnapshotValue, so this setter can never store a null amount.
   * Only setNull_LicenceAmount() makes the property unset again.
   */
  public void setLicenceAmount( int value ) {
    this.licenceAmount = new SnapshotValue( value );
  }

  public boolean getNull_LicenceAmount() {
    return this.licenceAmount == null || this.licenceAmount.isNull();
  }

  public void setNull_LicenceAmount() {
    this.licenceAmount = null;
  }

  public Date getLicenceBegin() {
    if ( getNull_LicenceBegin() ) {
      return ReleaseVersion.DEFAULT_LicenceBegin;
    } else {
      return this.licenceBegin.dateValue();
    }
  }

  public void setLicenceBegin( Date value ) {
    this.licenceBegin = new SnapshotValue( value );
  }

  public boolean getNull_LicenceBegin() {
    return this.licenceBegin == null || this.licenceBegin.isNull();
  }

  public void setNull_LicenceBegin() {
    this.licenceBegin = null;
  }

  public Date getLicenceEnd() {
    if ( getNull_LicenceEnd() ) {
      return ReleaseVersion.DEFAULT_LicenceEnd;
    } else {
      return this.licenceEnd.dateValue();
    }
  }

  public void setLicenceEnd( Date value ) {
    this.licenceEnd = new SnapshotValue( value );
  }

  public boolean getNull_LicenceEnd() {
    return this.licenceEnd == null || this.licenceEnd.isNull();
  }

  public void setNull_LicenceEnd() {
    this.licenceEnd = null;
  }

  public String getReleaseIndex() {
    if ( getNull_ReleaseIndex() ) {
      return ReleaseVersion.DEFAULT_ReleaseIndex;
    } else {
      return this.releaseIndex.stringValue();
    }
  }

  public void setReleaseIndex( String value ) {
    this.releaseIndex = new SnapshotValue( value );
  }

  public boolean getNull_ReleaseIndex() {
    return this.releaseIndex == null || this.releaseIndex.isNull();
  }

  public void setNull_ReleaseIndex() {
    this.releaseIndex = null;
  }

  public String getPatch() {
    if ( getNull_Patch() ) {
      return ReleaseVersion.DEFAULT_Patch;
    } else {
      return this.patch.stringValue();
    }
  }

  public void setPatch( String value ) {
    this.patch = new SnapshotValue( value );
  }

  public boolean getNull_Patch() {
    return this.patch == null || this.patch.isNull();
  }

  public void setNull_Patch() {
    this.patch = null;
  }

  public String getRules() {
    if ( getNull_Rules() ) {
      return ReleaseVersion.DEFAULT_Rules;
    } else {
      return this.rules.stringValue();
    }
  }

  public void setRules( String value ) {
    this.rules = new SnapshotValue( value );
  }

  public boolean getNull_Rules() {
    return this.rules == null || this.rules.isNull();
  }

  public void setNull_Rules() {
    this.rules = null;
  }

  public Collection getProjects() {
    if ( getNull_Projects() ) {
      return ReleaseVersion.DEFAULT_Projects;
    } else {
      return this.projects.collectionValue();
    }
  }

  public void setProjects( Collection value ) {
    this.projects = new SnapshotValue( value );
  }

  public boolean getNull_Projects() {
    return this.projects == null || this.projects.isNull();
  }

  public void setNull_Projects() {
    this.projects = null;
  }

  public Collection getJobs() {
    if ( getNull_Jobs() ) {
      return ReleaseVersion.DEFAULT_Jobs;
    } else {
      return this.jobs.collectionValue();
    }
  }

  public void setJobs( Collection value ) {
    this.jobs = new SnapshotValue( value );
  }

  public boolean getNull_Jobs() {
    return this.jobs == null || this.jobs.isNull();
  }

  public void setNull_Jobs() {
    this.jobs = null;
  }

  public Collection getInclude() {
    if ( getNull_Include() ) {
      return ReleaseVersion.DEFAULT_Include;
    } else {
      return this.include.collectionValue();
    }
  }

  public void setInclude( Collection value ) {
    this.include = new SnapshotValue( value );
  }

  public boolean getNull_Include() {
    return this.include == null || this.include.isNull();
  }

  public void setNull_Include() {
    this.include = null;
  }

  public Collection getExclude() {
    if ( getNull_Exclude() ) {
      return ReleaseVersion.DEFAULT_Exclude;
    } else {
      return this.exclude.collectionValue();
    }
  }

  public void setExclude( Collection value ) {
    this.exclude = new SnapshotValue( value );
  }

  public boolean getNull_Exclude() {
    return this.exclude == null || this.exclude.isNull();
  }

  public void setNull_Exclude() {
    this.exclude = null;
  }

  public Collection getModuleVersions() {
    if ( getNull_ModuleVersions() ) {
      return ReleaseVersion.DEFAULT_ModuleVersions;
    } else {
      return this.moduleVersions.collectionValue();
    }
  }

  public void setModuleVersions( Collection value ) {
    this.moduleVersions = new SnapshotValue( value );
  }

  public boolean getNull_ModuleVersions() {
    return this.moduleVersions == null || this.moduleVersions.isNull();
  }

  public void setNull_ModuleVersions() {
    this.moduleVersions = null;
  }

  /** Returns whether the named field is missing in this snapshot.
   *
   * @param field  The field to check.
   * @return  True, if the field is missing, not initialized.
   */
  public boolean has( String field ) {
    // Names are matched case-sensitively against the lower-camel property names. For example,
    // has("name") is checked, but has("Name") falls through to false. A null argument throws
    // NullPointerException from field.equals.
    if ( field.equals( "id" ) ) {
      return this.id == null;
    } else if ( field.equals( "releaseHead" ) ) {
      return this.releaseHead == null;
    } else if ( field.equals( "name" ) ) {
      return this.name == null;
    } else if ( field.equals( "description" ) ) {
      return this.description == null;
    } else if ( field.equals( "versionNumber" ) ) {
      return this.versionNumber == null;
    } else if ( field.equals( "versionDate" ) ) {
      return this.versionDate == null;
    } else if ( field.equals( "validFrom" ) ) {
      return this.validFrom == null;
    } else if ( field.equals( "validTo" ) ) {
      return this.validTo == null;
    } else if ( field.equals( "installationDate" ) ) {
      return this.installationDate == null;
    } else if ( field.equals( "installationBy" ) ) {
      return this.installationBy == null;
    } else if ( field.equals( "installationType" ) ) {
      return this.installationType == null;
    } else if ( field.equals( "licenceAmount" ) ) {
      return this.licenceAmount == null;
    } else if ( field.equals( "licenceBegin" ) ) {
      return this.licenceBegin == null;
    } else if ( field.equals( "licenceEnd" ) ) {
      return this.licenceEnd == null;
    } else if ( field.equals( "releaseIndex" ) ) {
      return this.releaseIndex == null;
    } else if ( field.equals( "patch" ) ) {
      return this.patch == null;
    } else if ( field.equals( "rules" ) ) {
      return this.rules == null;
    } else if ( field.equals( "projects" ) ) {
      return this.projects == null;
    } else if ( field.equals( "jobs" ) ) {
      return this.jobs == null;
    } else if ( field.equals( "include" ) ) {
      return this.include == null;
    } else if ( field.equals( "exclude" ) ) {
      return this.exclude == null;
    } else if ( field.equals( "moduleVersions" ) ) {
      return this.moduleVersions == null;
    }
    // Any name not listed above returns false, the same answer as for a property that is present.
    return false;
  }

  /**
   * Without an entity type or realm, a snapshot cannot be resolved back to a stored entity through
   * these two methods.
   */
  public EntityType getEntityType() {
    return null;
  }

  public EntityRealm getRealm() {
    return null;
  }

  /**
   * Returns null instead of a DocumentValidity, so callers that validate entities must handle a
   * null result.
   */
  public DocumentValidity checkValid() {
    return null;
  }

  /**
   * Both save overloads, remove and reload have empty bodies. Changes made through the setters
   * stay in this object only.
   */
  public void save() throws ApplicationException, DatastoreException {
  }

  public void save( UpdateHints updateHints ) throws ApplicationException, DatastoreException {
  }

  public void remove() throws ApplicationException, DatastoreException {
  }

  /**
   * The permission answers are fixed: reads and updates are allowed and removal is not, whatever
   * the property values are.
   */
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
   * This overloads equals with an Entity parameter and does not override Object.equals(Object). It
   * returns false for every argument, including this same snapshot.
   */
  public boolean equals( Entity entity ) {
    return false;
  }

  /**
   * Always reports false, which matches the empty save and remove methods above.
   */
  public boolean isPersistent() {
    return false;
  }

  public boolean getReadAllowed() {
    return true;
  }

  /**
   * No view is built for a snapshot. Callers receive null and must not pass it on as a View.
   */
  public View createView( Application application ) {
    return null;
  }

  public IndividualAccessRights getIndividualAccessRights() {
    return null;
  }

  /**
   * The argument is ignored, and getIndividualAccessRights() keeps returning null.
   */
  public void setIndividualAccessRights( IndividualAccessRights individualAccessRights ) {
  }

  /**
   * Constant false, since this class stores no access rights that could change.
   */
  public boolean rightsHaveChanged() {
    return false;
  }

}
