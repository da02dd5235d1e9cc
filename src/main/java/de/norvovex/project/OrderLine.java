/*
 * Declares an empty class in the project package with no members.
 */
package de.norvovex.project;

public class OrderLine
{
}
