package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimingCache;

import java.util.Collection;

public interface GraphNode {
	
	
	/**
	 * Returns edge keys; each key is passed to followEdge to reach the next node.
	 */
	public Collection getEdges( 
		EntityCache entityCache, TimingCache timingCache );

	/** 
	 * Eine Kante "Key" (wird vom Methodenaufruf "getEdges()" erzeugt)
	 * erf&uuml;hren -&gt; wird erreichte Node ermittelt.
	 * 
	 * @param edgeKey Kante, Relation
	 * @return Erreichte Node
	 */
	
	public GraphNode followEdge( Object edgeKey );

	/**
	 * hashCode and equals must agree, because GraphUtils keeps nodes in a HashSet to detect
	 * revisits on a path.
	 */
	@Override
	int hashCode();

	@Override
	boolean equals(Object entity);
}
