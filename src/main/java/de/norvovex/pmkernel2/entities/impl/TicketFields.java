/*
 * Collects the ticket field names as compile-time String constants in an interface, so classes can
 * use them by qualified reference or by implementing the interface. Each value is the constant
 * name without the FIELD_ prefix, with its underscores dropped and written in CamelCase, for
 * example FIELD_MODULE_HEAD gives "ModuleHead". Because such constants are inlined into the
 * classes that use them, changing a value requires recompiling those classes too.
 */
package de.norvovex.pmkernel2.entities.impl;

/**
 * Field names of the ticket entity.
 */
public interface TicketFields {

    public static final String FIELD_ID                = "Id"   ;
    public static final String FIELD_MODULE_HEAD       = "ModuleHead" ;
    public static final String FIELD_NAME              = "Name" ;
    public static final String FIELD_NAME_LONG         = "NameLong"   ;
    public static final String FIELD_DESCRIPTION       = "Description"    ;
    public static final String FIELD_DESCRIPTION2      = "Description2"   ;
    public static final String FIELD_DESCRIPTION3      = "Description3"   ;
    public static final String FIELD_DESCRIPTION4      = "Description4"   ;
    public static final String FIELD_CUSTOMER_DESCRIPTION = "CustomerDescription"  ;
    /**
     * IsPublic and IsPublic2 are two separate fields, as are Description through Description4.
     */
    public static final String FIELD_IS_PUBLIC         = "IsPublic"   ;
    public static final String FIELD_IS_PUBLIC2        = "IsPublic2"  ;
    /**
     * Keyword and Keywords differ only by the plural s and name distinct fields.
     */
    public static final String FIELD_KEYWORD           = "Keyword"    ;
    public static final String FIELD_KEYWORDS          = "Keywords"   ;
    public static final String FIELD_TYPE              = "Type"   ;
    public static final String FIELD_FOUND_BY          = "FoundBy"    ;
    public static final String FIELD_FOUND_DATE        = "FoundDate"  ;
    public static final String FIELD_SEVERITY          = "Severity"   ;
    public static final String FIELD_STATUS            = "Status" ;
    /**
     * Each version field is paired with a matching date field: found, first occurrence and fixed.
     */
    public static final String FIELD_FOUND_VERSION_DATE = "FoundVersionDate"  ;
    public static final String FIELD_FOUND_VERSION     = "FoundVersion"    ;
    public static final String FIELD_FIRST_OCCURRENCE_VERSION_DATE = "FirstOccurrenceVersionDate"  ;
    public static final String FIELD_FIRST_OCCURRENCE_VERSION     = "FirstOccurrenceVersion"    ;
    public static final String FIELD_FIXED_VERSION_DATE = "FixedVersionDate"  ;
    public static final String FIELD_FIXED_VERSION     = "FixedVersion"    ;
    /**
     * The plural names (Developers, Testers, Designers) are distinct from the singular Developer
     * and Tester fields.
     */
    public static final String FIELD_DEVELOPERS        = "Developers" ;
    public static final String FIELD_TESTERS           = "Testers"    ;
    public static final String FIELD_DESIGNERS         = "Designers"  ;
    public static final String FIELD_DEVELOPER         = "Developer"  ;
    public static final String FIELD_TESTER            = "Tester" ;
    public static final String FIELD_ESTIMATED_EFFORT  = "EstimatedEffort"    ;
    public static final String FIELD_ESTIMATED_COSTS   = "EstimatedCosts" ;
    public static final String FIELD_BENEFIT           = "Benefit"    ;
    public static final String FIELD_PROJECTS          = "Projects"   ;
    public static final String FIELD_JOBS              = "Jobs";
    public static final String FIELD_RELATED_TICKETS   = "RelatedTickets" ;
    public static final String FIELD_IS_STANDARD_FEATURE = "IsStandardFeature" ;
    public static final String FIELD_CUSTOMER         = "Customer";
    public static final String FIELD_SCHEDULED_FROM    = "ScheduledFrom";
    public static final String FIELD_SCHEDULED_TO      = "ScheduledTo";

}
