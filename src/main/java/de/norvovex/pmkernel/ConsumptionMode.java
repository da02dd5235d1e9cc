package de.norvovex.pmkernel;

/**
 * The way the project planning consumes the capacity of an employee.
 */
public interface ConsumptionMode {
}
