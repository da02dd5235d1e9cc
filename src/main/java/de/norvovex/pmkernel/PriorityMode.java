package de.norvovex.pmkernel;

/**
 * A rule by which the project planning orders the jobs it plans.
 */
public interface PriorityMode {
}
