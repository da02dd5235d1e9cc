package de.norvovex.intro.consolidate;

/**
 * The appointments overview plugin for the meetings, a component that Appointments registers with
 * the host's ConsolidatePluginContainer.
 */
public class MeetingPlugin {
}
