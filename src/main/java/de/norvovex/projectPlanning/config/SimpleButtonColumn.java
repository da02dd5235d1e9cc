/*
 * A column without a field that reports type code 2; icon columns use 1 and field columns 3.
 */
package de.norvovex.projectPlanning.config;

public class SimpleButtonColumn extends AbstractColumn {

    @Override
    public byte getType() {
        return 2;
    }

}
