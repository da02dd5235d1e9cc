package de.norvovex.modules.appointments;

import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.util.SimpleCompoundKey;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Type-Safe Enum für den Status eines Jobs.
 */
public class TodoState implements Comparable, Serializable {

  private static final long serialVersionUID = 1;
  
  /** Name des Status */
  private final String name;
  
  /**
   * Must be declared before the constants below, so that it is already 0 when they are built.
   * RECORDED gets 0, PROCESSING 1, FINISHED 2, CANCELLED 3.
   */
  private static int nextOrdinal = 0;
  
  /** Ordinal */
  private final int ordinal = nextOrdinal++;

  /**
   * @param name Name des Status
   */
  private TodoState(String name) {
    this.name = name;
  }

  /**
   * @return Name des Status
   */
  public String getName() {
    return name;
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return getName();
  }

  /**
   * @param translator Translator
   * @return Text in Translator
   */
  public String toString(Translator translator) {
    return translator.getCaption("Value.JobStatus", getName());
  }
  
  /**
   * @param o anderes TodoStatus-Objekt
   * @return negativ, 0 oder positiv
   */
  @Override
  public int compareTo(Object o) {
    return ordinal - ((TodoState) o).ordinal;
  }
  
  /** Noch niemandem untergeschoben */
  public static final TodoState RECORDED = new TodoState("Recorded");
  
  /** In Bearbeitung */
  public static final TodoState PROCESSING = new TodoState("Processing");

  /** Abgeschlossen */
  public static final TodoState FINISHED = new TodoState("Finished");
  
  /** Abgebrochen */
  public static final TodoState CANCELLED = new TodoState("Cancelled");
  
  /** Standard-Wert */
  public static final TodoState DEFAULT = RECORDED;
  
  /** Ausprägungen */
  private static final TodoState[] VALS = {RECORDED, PROCESSING, FINISHED, CANCELLED};
  
  /**
   * Von Serialisierung benötigt.
   * 
   * @return Aktuelle Instanz des TodoStatus.
   * @throws ObjectStreamException e
   */
  private Object readResolve() throws ObjectStreamException {
    // Returns the shared constant, so a deserialized state is the same object as the constant and
    // == comparisons keep working.
    return VALS[ordinal]; // Canonicalize
  }

  /**
   * @param name Name des Status
   * @return Instanz des StatusS
   * @throws ClassNotFoundException e
   */
  public static TodoState forName(String name) throws ClassNotFoundException {
    // Null, empty or blank names give DEFAULT (RECORDED).
    if (name == null || name.trim().length() == 0)
      return DEFAULT;
    for (int n = 0; n < VALS.length; n++) {
      // Exact, case-sensitive match with no trimming: "finished" or " Finished" does not match and
      // throws.
      if (VALS[n].name.equals(name))
        return VALS[n];
    }
    throw new ClassNotFoundException("Invalid job status: '" + name + "'");
  }

  
  /** Addieren: (current state, applied state) -> new current state */
  static Map stateTransitions = new HashMap();

  /** Statuswerte untereinander addieren */
  static {
    // The table is symmetric, so the order of the two arguments does not change the result. The
    // states rank RECORDED over PROCESSING over CANCELLED over FINISHED, and the higher of the two
    // wins. Example: FINISHED + CANCELLED = CANCELLED, PROCESSING + FINISHED = PROCESSING, and
    // RECORDED with anything = RECORDED.
    stateTransitions.put(new SimpleCompoundKey(RECORDED, RECORDED), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(RECORDED, PROCESSING), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(RECORDED, FINISHED), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(RECORDED, CANCELLED), RECORDED);

    stateTransitions.put(new SimpleCompoundKey(PROCESSING, RECORDED), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(PROCESSING, PROCESSING),
        PROCESSING);
    stateTransitions.put(new SimpleCompoundKey(PROCESSING, FINISHED),
        PROCESSING);
    stateTransitions.put(new SimpleCompoundKey(PROCESSING, CANCELLED),
        PROCESSING);

    stateTransitions.put(new SimpleCompoundKey(FINISHED, RECORDED), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(FINISHED, PROCESSING),
        PROCESSING);
    stateTransitions.put(new SimpleCompoundKey(FINISHED, FINISHED), FINISHED);
    stateTransitions.put(new SimpleCompoundKey(FINISHED, CANCELLED), CANCELLED);

    stateTransitions.put(new SimpleCompoundKey(CANCELLED, RECORDED), RECORDED);
    stateTransitions.put(new SimpleCompoundKey(CANCELLED, PROCESSING),
        PROCESSING);
    stateTransitions.put(new SimpleCompoundKey(CANCELLED, FINISHED), CANCELLED);
    stateTransitions.put(new SimpleCompoundKey(CANCELLED, CANCELLED), CANCELLED);

  }

  /**
   * alter Status + neuer Status = neuer Gesamtstatus
   * @param status1 Status 1
   * @param status2 Status 2
   * @return Gesamtstatus
   */
  public static TodoState add(TodoState status1, TodoState status2) {
    // All 16 pairs of the four constants are in the table, so any two constants give a result.
    return (TodoState) stateTransitions
        .get(new SimpleCompoundKey(status1, status2));
  }

}
