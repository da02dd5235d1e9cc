package de.norvovex.tracking_2;

/**
 * Answers the presence questions of TimeRestrictions.
 */
public interface PresenceAccessProvider {


    /**
     * True when the presence kind may be tracked at all.
     */
    public boolean checkAllowTrackingOfPresence( String presence );


    /**
     * Access level for presences, one of the ACCESS_ codes of TimeTrackerConstants.
     */
    public int getPresenceAccess();

}
