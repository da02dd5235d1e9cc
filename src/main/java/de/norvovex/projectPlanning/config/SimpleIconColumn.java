/*
 * A column without a field that reports type code 1; button columns use 2 and field columns 3.
 */
package de.norvovex.projectPlanning.config;

public class SimpleIconColumn extends AbstractColumn {

    @Override
    public byte getType() {
        return 1;
    }

}
