/*
 * Declares the properties of a release version entity, each as four methods: a getter, a setter, a
 * getNull_ test and a setNull_ clear. Together with these, a DEFAULT_ constant for each
 * object-valued property gives the value an unset property stands for. Linked entities
 * (ReleaseHead) and collections (InstallationBy, Projects, Jobs, Include, Exclude, ModuleVersions)
 * are handled through the same pattern as plain strings and dates, so callers treat every property
 * alike.
 */
package de.norvovex.pmkernel2.entities;

import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.entity.Entity;

import java.util.Collection;
import java.util.Date;

/**
 * A version of a release. Each property comes as a getter, a setter, getNull_ to test whether it is
 * unset, and setNull_ to clear it; the DEFAULT_ values are the fallbacks for an unset property.
 */
public interface ReleaseVersion extends Entity {

    /**
     * Every DEFAULT_ constant here is null, so an unset property has no fallback value and callers
     * must check getNull_ or handle null themselves.
     */
    final static String DEFAULT_Id = null;
    final static Entity DEFAULT_ReleaseHead = null;
    final static String DEFAULT_Name = null;
    final static String DEFAULT_Description = null;
    final static String DEFAULT_VersionNumber = null;
    final static Date DEFAULT_VersionDate = null;
    final static Date DEFAULT_ValidFrom = null;
    final static Date DEFAULT_ValidTo = null;
    final static Date DEFAULT_InstallationDate = null;
    /**
     * The collection-valued properties use the raw Collection type, so nothing here fixes the
     * element type; callers cast the elements themselves.
     */
    final static Collection DEFAULT_InstallationBy = null;
    final static String DEFAULT_InstallationType = null;
    final static Date DEFAULT_LicenceBegin = null;
    final static Date DEFAULT_LicenceEnd = null;
    final static String DEFAULT_ReleaseIndex = null;
    final static String DEFAULT_Patch = null;
    final static String DEFAULT_Rules = null;
    final static Collection DEFAULT_Projects = null;
    final static Collection DEFAULT_Jobs = null;
    final static Collection DEFAULT_Include = null;
    final static Collection DEFAULT_Exclude = null;
    final static Collection DEFAULT_ModuleVersions = null;

    String getId();
    void setId( String value );
    boolean getNull_Id();
    void setNull_Id();

    /**
     * ReleaseHead is typed only as Entity, and its getter declares DataNotFoundException, so
     * reading it must handle that exception and cast the result if a specific type is needed.
     */
    Entity getReleaseHead() throws DataNotFoundException;
    void setReleaseHead( Entity value );
    boolean getNull_ReleaseHead();
    void setNull_ReleaseHead();

    String getName();
    void setName( String value );
    boolean getNull_Name();
    void setNull_Name();

    String getDescription();
    void setDescription( String value );
    boolean getNull_Description();
    void setNull_Description();

    String getVersionNumber();
    void setVersionNumber( String value );
    boolean getNull_VersionNumber();
    void setNull_VersionNumber();

    Date getVersionDate();
    void setVersionDate( Date value );
    boolean getNull_VersionDate();
    void setNull_VersionDate();

    Date getValidFrom();
    void setValidFrom( Date value );
    boolean getNull_ValidFrom();
    void setNull_ValidFrom();

    Date getValidTo();
    void setValidTo( Date value );
    boolean getNull_ValidTo();
    void setNull_ValidTo();

    Date getInstallationDate();
    void setInstallationDate( Date value );
    boolean getNull_InstallationDate();
    void setNull_InstallationDate();

    Collection getInstallationBy();
    void setInstallationBy( Collection value );
    boolean getNull_InstallationBy();
    void setNull_InstallationBy();

    String getInstallationType();
    void setInstallationType( String value );
    boolean getNull_InstallationType();
    void setNull_InstallationType();

    /**
     * LicenceAmount is an int and has no DEFAULT_ constant; because a primitive getter cannot
     * return null, getNull_LicenceAmount is the only way to tell an unset amount from a stored
     * value such as 0.
     */
    int getLicenceAmount();
    void setLicenceAmount( int value );
    boolean getNull_LicenceAmount();
    void setNull_LicenceAmount();

    Date getLicenceBegin();
    void setLicenceBegin( Date value );
    boolean getNull_LicenceBegin();
    void setNull_LicenceBegin();

    Date getLicenceEnd();
    void setLicenceEnd( Date value );
    boolean getNull_LicenceEnd();
    void setNull_LicenceEnd();

    String getReleaseIndex();
    void setReleaseIndex( String value );
    boolean getNull_ReleaseIndex();
    void setNull_ReleaseIndex();

    String getPatch();
    void setPatch( String value );
    boolean getNull_Patch();
    void setNull_Patch();

    String getRules();
    void setRules( String value );
    boolean getNull_Rules();
    void setNull_Rules();

    /**
     * Projects, Jobs, Include, Exclude and ModuleVersions each follow the same four-method pattern
     * and all default to null, so an unset list and an empty one are different states that
     * getNull_ separates.
     */
    Collection getProjects();
    void setProjects( Collection value );
    boolean getNull_Projects();
    void setNull_Projects();

    Collection getJobs();
    void setJobs( Collection value );
    boolean getNull_Jobs();
    void setNull_Jobs();

    Collection getInclude();
    void setInclude( Collection value );
    boolean getNull_Include();
    void setNull_Include();

    Collection getExclude();
    void setExclude( Collection value );
    boolean getNull_Exclude();
    void setNull_Exclude();

    Collection getModuleVersions();
    void setModuleVersions( Collection value );
    boolean getNull_ModuleVersions();
    void setNull_ModuleVersions();
}
