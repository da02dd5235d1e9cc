/*
 * Marker exception with no fields and only the implicit no-argument constructor.
 */
package de.norvovex.util;

/**
 * A date that a calculation cannot work with. Unchecked: the employee calculations that may meet
 * one do not declare it, and the charts that call them catch it.
 */
public class InvalidDateException extends RuntimeException {

  private static final long serialVersionUID = 1L;

}
