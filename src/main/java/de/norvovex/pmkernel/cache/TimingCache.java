package de.norvovex.pmkernel.cache;

/**
 * Timings built during one computation (passed along with the EntityCache when the timing graph
 * is walked).
 */
public class TimingCache {
}
