package de.norvovex.project.printing;

/**
 * Constants for print-outs.
 */
public class PrintOutUtils {

    /**
     * The euro sign in RTF: the character 0x80 of the Windows code page the RTF templates use.
     */
    public static final String EURO_SYMBOL_RTF = "\\'80";
}
