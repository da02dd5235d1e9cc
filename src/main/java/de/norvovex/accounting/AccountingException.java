/*
 * Carries the message of a booking failure, which is either a rule check in book or a wrapped
 * store error.
 */
package de.norvovex.accounting;

/**
 * A transaction that cannot be booked.
 */
public class AccountingException extends Exception {

  private static final long serialVersionUID = 1L;

  public AccountingException( String message ) {
    super( message );
  }

}
