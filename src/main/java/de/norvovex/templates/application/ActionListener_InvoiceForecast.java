/*
 * Adds nothing of its own and keeps DefaultActionListener's behaviour unchanged.
 */
package de.norvovex.templates.application;

public class ActionListener_InvoiceForecast extends DefaultActionListener {
}
