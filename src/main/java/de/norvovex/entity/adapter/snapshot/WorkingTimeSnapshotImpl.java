/*
 * Reads every field once in the constructor, so later changes to the document are not seen. The
 * Times text goes through WorkingTimes.parseTimes, and each resulting bit is wrapped in an inner
 * BitSnapshot that turns its hours of the day into DateTime values on this snapshot's date.
 */
package de.norvovex.entity.adapter.snapshot;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.entity.entities.WorkingTimeBit;
import de.norvovex.entity.entities.WorkingTimeBitSnapshot;
import de.norvovex.entity.entities.WorkingTimeSnapshot;
import de.norvovex.entity.entities.WorkingTimes;
import de.norvovex.pmkernel.WorkingTimeMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Snapshot of a working time document (Employee, Date, Mode, Times), taken when it is built. A
 * working time without Mode counts in hours, as WorkingTime reads it; one without Times has no
 * time bits.
 */
public class WorkingTimeSnapshotImpl implements WorkingTimeSnapshot {

	private final PureDate date;

	private final String employee;

	private final WorkingTimeMode mode;

	private final List<WorkingTimeBitSnapshot> timeBits = new ArrayList<WorkingTimeBitSnapshot>();

	public WorkingTimeSnapshotImpl( Document document ) {
		// Null when Date is missing or empty; the bits then fall back on the instant 0 in at.
		date = document.hasValue( "Date" ) && !document.getValue( "Date" ).isNull()
			? new PureDate( document.dateTimeValue( "Date" ).getTime() ) : null;
		// Only presence is checked for Employee, unlike Date and Mode.
		employee = document.hasValue( "Employee" ) ? document.stringValue( "Employee" ) : null;
		mode = document.hasValue( "Mode" ) && !document.getValue( "Mode" ).isNull()
			? WorkingTimeMode.forCode( document.intValue( "Mode" ) ) : WorkingTimeMode.HOURS;
		String times = document.hasValue( "Times" ) ? document.stringValue( "Times" ) : null;
		// Must come after date is assigned, because BitSnapshot.at reads date from the enclosing
		// instance.
		for ( WorkingTimeBit bit : WorkingTimes.parseTimes( times ) )
			timeBits.add( new BitSnapshot( bit ) );
	}

	@Override
	public PureDate getDate() {
		return date;
	}

	@Override
	public String getEmployee() {
		return employee;
	}

	@Override
	public WorkingTimeMode getMode() {
		return mode;
	}

	@Override
	public List<WorkingTimeBitSnapshot> getTimeBits() {
		// A read-only view over the internal list, so callers cannot add or remove bits.
		return Collections.unmodifiableList( timeBits );
	}

	/**
	 * A booking placed on the day of the working time.
	 */
	private class BitSnapshot implements WorkingTimeBitSnapshot {

		private final DateTime start;

		private final DateTime end;

		BitSnapshot( WorkingTimeBit bit ) {
			start = at( bit.getStart() );
			end = at( bit.getEnd() );
		}

		private DateTime at( double hours ) {
			DateTime time = new DateTime( date == null ? new java.util.Date( 0 ) : date.getTime() );
			time.setMidnight( false );
			// Minutes are rounded from the hours: 8.5 gives 510 minutes, i.e. 8:30 on the day;
			// 12.26 gives 735.6, rounded to 736.
			time.add( java.util.Calendar.MINUTE, (int) Math.round( hours * 60 ) );
			return time;
		}

		@Override
		public WorkingTimeSnapshot getWorkingTime() {
			return WorkingTimeSnapshotImpl.this;
		}

		@Override
		public DateTime getStart() {
			return start;
		}

		@Override
		public DateTime getEnd() {
			return end;
		}
	}
}
