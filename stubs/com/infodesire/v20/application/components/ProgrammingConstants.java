// Stand-in for the host framework (com.infodesire.v20): marks a class of constants that also form a collection.
package com.infodesire.v20.application.components;

/**
 * Marks a class of constants whose names also form a named collection.
 */
public interface ProgrammingConstants {
}
