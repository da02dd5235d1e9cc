/*
 * Declares an empty abstract class with no fields, methods or interfaces.
 */
package de.norvovex.pmkernel.data;

public abstract class HolidayData  {

}
