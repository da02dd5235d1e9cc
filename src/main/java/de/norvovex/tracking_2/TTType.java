package de.norvovex.tracking_2;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Type of a time tracking entry. 
 */
public class TTType
implements Comparable, Serializable {

  /**
   * The unique name of the type.
   */
  private final String name;

  private static int nextOrdinal = 0;

  /**
   * Ordinals follow construction order: ANY=0, JOB=1, PRESENCE=2, CUSTOM=3. The order in VALS must
   * match, because readResolve indexes VALS by ordinal.
   */
  private final int ordinal = nextOrdinal++;

  private TTType(String name) {
    this.name    = name;
  }

  public String getName() {
    return name;
  }
  
  public String toString() {
    return getName();
  }

  /**
   * This comparison works only for instances in this java VM.
   * 
   * @param object
   * @return comparison
   */
  public int compareTo(Object object) {
    // Orders types by declaration. Casting a non-TTType throws ClassCastException.
    return ordinal - ((TTType) object).ordinal;
  }

  /**
   * Any time tracking entry. 
   */
  public static final TTType ANY = new TTType("*");

  /**
   * A timetracking entry of type Job.
   */
  public static final TTType JOB = new TTType("JOBS");

  /**
   * A timetracking entry of presence.
   */
  public static final TTType PRESENCE = new TTType("Presence");

  /**
   * A timetracking entry of custom type.
   */
  public static final TTType CUSTOM = new TTType("Custom");
  



  private static final TTType[] VALS = {ANY, JOB, PRESENCE, CUSTOM};

  /**
   * Replaces a deserialized copy with the canonical constant, so identity checks such as getType()
   * == TTType.CUSTOM still hold after serialization.
   */
  private Object readResolve()
  throws ObjectStreamException {
    return VALS[ordinal];
  }
  


  /**
   * Returns the TTType based on the given type name.
   * 
   * @param name
   * @return The instance.
   * @throws ClassNotFoundException
   */
  public static TTType forName(String name)
  throws ClassNotFoundException {
    TTType[] v = VALS;
    for (int i = 0; i < v.length; i++) {
      // A null name matches nothing and ends in ClassNotFoundException.
      if (v[i].name.equals(name))
        return v[i];
    }
    throw new ClassNotFoundException("Invalid time tracking type name: '" + name + "'");
  }



}
