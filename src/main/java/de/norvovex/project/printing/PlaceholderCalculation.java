package de.norvovex.project.printing;

import com.infodesire.v20.util.TemplateReplacer;

/**
 * Fills the placeholders of a print-out at print time.
 */
public interface PlaceholderCalculation {

    /**
     * Sets the values of the placeholders in the replacer.
     */
    public void calculate( TemplateReplacer templateReplacer );
}
