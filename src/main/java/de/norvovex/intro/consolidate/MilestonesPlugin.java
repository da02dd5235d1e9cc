package de.norvovex.intro.consolidate;

/**
 * The appointments overview plugin for the milestones, a component that Appointments registers with
 * the host's ConsolidatePluginContainer.
 */
public class MilestonesPlugin {
}
