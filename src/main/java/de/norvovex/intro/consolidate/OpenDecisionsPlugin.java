package de.norvovex.intro.consolidate;

/**
 * The appointments overview plugin for the open decisions, a component that Appointments registers with
 * the host's ConsolidatePluginContainer.
 */
public class OpenDecisionsPlugin {
}
