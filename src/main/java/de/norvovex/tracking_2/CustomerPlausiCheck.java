/*
 * Callback contract that examines a PlausiData object passed to check.
 */
package de.norvovex.tracking_2;

public interface CustomerPlausiCheck {
    
    
    public void check( PlausiData plausi );
    
    
}
