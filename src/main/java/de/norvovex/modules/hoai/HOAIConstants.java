package de.norvovex.modules.hoai;

/**
 * The constants of the HOAI module, shared by the classes that implement it.
 */
public interface HOAIConstants {
}
