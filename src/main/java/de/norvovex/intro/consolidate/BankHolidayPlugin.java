package de.norvovex.intro.consolidate;

/**
 * The appointments overview plugin for the bank holidays, a component that Appointments registers with
 * the host's ConsolidatePluginContainer.
 */
public class BankHolidayPlugin {
}
