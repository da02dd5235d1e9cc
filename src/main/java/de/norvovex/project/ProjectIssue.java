package de.norvovex.project;

import com.infodesire.v20.util.StringUtils;

public class ProjectIssue {
	
	/**
	 * Constant for the status of a job offer
	 */
	public enum State { Created, AppliedFor, Accepted, Denied};
	
	
	
	/**
	 * Returns if the status of an JobOffer or if the Ticket is accepted
	 * 
	 * @param oldState
	 *            The status of the JobOffer or Ticket
	 * @return True if the JobOffer or Ticket is accepted
	 */
	public static boolean isAccepted( String oldState ) {
		// Compares against the constant's name, so renaming Accepted changes which stored states
		// count as accepted.
		return StringUtils.equal( oldState, State.Accepted.name(), 
			true, true, false );
	}

}
