package de.norvovex.project;

import com.infodesire.v20.application.ServerCollectionManager;
import com.infodesire.v20.application.components.ProgrammingConstants;
import com.infodesire.v20.application.components.SimpleServerCollection;
import com.infodesire.v20.document.Value;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Enumeration of vacation entitlement types.
 */
public class VacationEntitlementType implements
		Comparable, Serializable,ProgrammingConstants {

	public final static String COLLECTION_NAME = "VacationEntitlementType";
	
	/**
	 * Returns the name of the collection used by this enum class.
	 */
	public String getCollectionName() {
		return COLLECTION_NAME;
	}
	
	
	/**
	 * Builds a registration object only: its name is null, and it adds the names of all constants
	 * to the server collection COLLECTION_NAME.
	 */
	public VacationEntitlementType(ServerCollectionManager scm) {
		name = null;
		SimpleServerCollection ss = new SimpleServerCollection(scm,
				COLLECTION_NAME);
		Iterator it = getAll().iterator();
		// Names are added in VALS order: No, HalfMonth, Yes.
		while (it.hasNext()) {
			ss.add(Value.create(((VacationEntitlementType) it.next()).getName()));
		}
	}

	/**
	 * Static fields are set up in textual order, so YES, HALF_MONTH and NO get ordinals 0, 1 and
	 * 2. Every instance made by the public constructor also takes the next number.
	 */
	private static int nextOrdinal = 0;
	private final int ordinal = nextOrdinal++;
	private final String name;

	private VacationEntitlementType(String name) {
		this.name = name;
	}

	/**
	 * Returns the name of this vacation entitlement type.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The name of this enum type.
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Compares this type with another one
	 */
	public int compareTo(Object o) {
		// Orders by ordinal. The subtraction stays far from overflow for these small numbers.
		return ordinal - ((VacationEntitlementType) o).ordinal;
	}

	public final static VacationEntitlementType YES = new VacationEntitlementType(
			"Yes");
	public final static VacationEntitlementType HALF_MONTH = new VacationEntitlementType(
			"HalfMonth");
	public final static VacationEntitlementType NO = new VacationEntitlementType(
			"No");

	public final static VacationEntitlementType DEFAULT = NO;

	private static final VacationEntitlementType[] VALS = {
			VacationEntitlementType.NO, VacationEntitlementType.HALF_MONTH,
			VacationEntitlementType.YES };

	/**
	 * Resolves a deserialized instance to the canonical one.
	 */
	private Object readResolve()
					throws ObjectStreamException
			{
		return VALS[VALS.length - 1 - ordinal]; // Canonicalize (VALS runs from NO to YES)
	}

	/**
	 * Creates an enum type from a string.
	 * 
	 * @param name Name of this type.
	 * @return The appropriate enum type.
	 * @exception ClassNotFoundException Thrown, if no correct type can be
	 *                detected from the name string.
	 */
	public static VacationEntitlementType forName(String name)
				throws ClassNotFoundException
	{
		// Exact and case-sensitive match: "yes" or null throws ClassNotFoundException.
		for (int i = 0; i < VALS.length; i++) {
			if (VALS[i].name.equals(name)) {
				return VALS[i];
			}
		}
		throw new ClassNotFoundException("Invalid name: '" + name + "'");
	}
	public VacationEntitlementType create(String name)
			throws ClassNotFoundException {
		return forName(name);
	}

	public void reload() {
	}

	public List getAll() {
		// A fixed-size list backed by VALS, in the order NO, HALF_MONTH, YES.
		return Arrays.asList(VALS);
	}

	public static VacationEntitlementType[] all() {
		// Returns the shared array itself, so callers must not write into it.
		return VALS;
	}

	public void start() {
	}

	public void stop() {
	}

	public ProgrammingConstants getDefault() {
		return DEFAULT;
	}

	public int getOrder() {
		return Integer.MIN_VALUE;
	}
}
