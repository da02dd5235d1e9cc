package de.norvovex.pmkernel;

/**
 * A customer of the kernel. Customers are compared by their entity address.
 */
public interface Customer extends Entity {
}
