package de.norvovex.intro.consolidate;

/**
 * The appointments overview plugin for the ends of projects, a component that Appointments registers with
 * the host's ConsolidatePluginContainer.
 */
public class ProjectEndsPlugin {
}
