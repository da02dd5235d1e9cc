package de.norvovex.tracking_2;

/**
 * Data handed to a CustomerPlausiCheck.
 */
public class PlausiData {

}
