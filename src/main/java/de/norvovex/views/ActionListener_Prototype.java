/*
 * Adds nothing to the shared frontend listener behaviour.
 */
package de.norvovex.views;

public class ActionListener_Prototype extends AbstractFrontendListener {

}
