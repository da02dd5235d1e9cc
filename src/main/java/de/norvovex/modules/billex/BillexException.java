/*
 * Checked exception of BillexModule.export for a missing configuration, an unwritable export file
 * or an unsavable invoice, keeping the underlying cause where there is one.
 */
package de.norvovex.modules.billex;

/**
 * A billing export that could not be carried out.
 */
public class BillexException extends Exception {

  private static final long serialVersionUID = 1L;

  public BillexException( String message ) {
    super( message );
  }

  public BillexException( String message, Throwable cause ) {
    super( message, cause );
  }

}
