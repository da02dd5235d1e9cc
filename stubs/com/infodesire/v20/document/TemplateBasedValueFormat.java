// Stand-in for the host framework (com.infodesire.v20): the base of value formats named in templates.
package com.infodesire.v20.document;

/**
 * The base of value formats that templates name for their fields; a subclass says how a value
 * becomes text.
 */
public abstract class TemplateBasedValueFormat implements ValueFormat {
}
