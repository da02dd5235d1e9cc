package de.norvovex.modules.appointments;

/**
 * The configuration the host makes the Appointments module with; the module reads its settings
 * from the configuration document Module/Appointments itself.
 */
public class DocumentBasedAppointmentsConfig {
}
