/*
 * Enumerates the kinds of working time with the exact text stored in the Presence field and two
 * flags for each kind. isPreliminary joins the flags, getAllPreliminary collects the preliminary
 * kinds, and forName turns stored text back into a constant.
 */
package de.norvovex.pmkernel;

import java.util.ArrayList;
import java.util.List;

/**
 * Kinds of working time (the Presence field of a working time document). toString gives the text
 * stored in the document.
 */
public enum WorkingTimeType {

	/**
	 * The three arguments are the stored text, the scheduled flag and the applied-for flag;
	 * forName matches the text exactly, so its spelling must stay as it is stored.
	 */
	PRESENT( "Present", false, false ),
	PRESENT_PLANNED( "PresentPlanned", false, false ),
	HOLIDAY( "Holyday", false, false ),
	HALF_VACATION( "HalfVacation", false, false ),
	SPECIAL_VACATION( "SpecialVacation", false, false ),
	MISC_SHORT( "MiscShort", false, false ),
	/**
	 * Only these two kinds have the scheduled flag set.
	 */
	SCHEDULED_VACATION( "ScheduledVacation", true, false ),
	HALF_SCHEDULED_VACATION( "HalfScheduledVacation", true, false ),
	/**
	 * Only these three kinds have the applied-for flag set; no kind has both flags.
	 */
	APPLIED_FOR_HOLIDAY( "AppliedForHolyday", false, true ),
	APPLIED_FOR_SPARE_TIME_COMPENSATION( "AppliedForSparetimeCompensation", false, true ),
	APPLIED_FOR_SPECIAL_VACATION( "AppliedForSpecialVacation", false, true );

	private final String name;

	private final boolean scheduled;

	private final boolean appliedFor;

	private WorkingTimeType( String name, boolean scheduled, boolean appliedFor ) {
		this.name = name;
		this.scheduled = scheduled;
		this.appliedFor = appliedFor;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * A planned absence that is not yet confirmed.
	 */
	public boolean isScheduled() {
		return scheduled;
	}

	/**
	 * An absence that was applied for and waits for its approval.
	 */
	public boolean isAppliedFor() {
		return appliedFor;
	}

	/**
	 * Scheduled and applied-for absences are preliminary.
	 */
	public boolean isPreliminary() {
		return scheduled || appliedFor;
	}

	/**
	 * All preliminary types, in declaration order.
	 */
	public static List<WorkingTimeType> getAllPreliminary() {
		// A new list is built on every call; with the flags above it holds the two scheduled kinds
		// followed by the three applied-for kinds.
		List<WorkingTimeType> result = new ArrayList<WorkingTimeType>();
		for ( WorkingTimeType type : values() ) {
			if ( type.isPreliminary() )
				result.add( type );
		}
		return result;
	}

	/**
	 * Exact, case-sensitive match on the stored text.
	 */
	public static WorkingTimeType forName( String name ) throws ClassNotFoundException {
		for ( WorkingTimeType type : values() ) {
			if ( type.name.equals( name ) )
				return type;
		}
		// Also reached for a null name, since equals on a non-null string never matches null; the
		// text given is quoted in the message.
		throw new ClassNotFoundException( "Invalid working time type: '" + name + "'" );
	}
}
