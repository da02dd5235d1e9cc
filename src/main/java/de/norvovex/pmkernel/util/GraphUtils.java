package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.cache.EntityCache;
import de.norvovex.pmkernel.cache.TimingCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphUtils {

	/**
	 * True when a cycle is reachable from start. The search is depth-first, and the recursion
	 * depth equals the longest path followed.
	 */
	public static boolean hasCircle( GraphNode start, EntityCache entityCache, TimingCache timingCache ) {
		return hasCircleImpl( start, new HashSet<>(), entityCache, timingCache );
	}
	
	
	private static boolean hasCircleImpl( GraphNode node, Set<GraphNode> nodeHistory,
		EntityCache entityCache, TimingCache timingCache ) 
	{
		// Wenn der Knoten bereits auf dem aktuellen Pfad liegt,
		// fuehrt der Pfad zu ihm zurueck -> Zyklus
		if (nodeHistory.contains(node)) {
			return true;
		}
		
		// Andernfalls wandert man eine Ebene weiter.
		// Da die History sich von Knoten zu Knoten aendert, muss hier eine
		// neue instantziiert werden. Andernfalls wuerden verschiedene Knoten
		// dasselbe Object ntutzen.
		nodeHistory.add( node );
		for( Iterator i = node.getEdges( entityCache, timingCache ).iterator(); i.hasNext(); ) {
			// Senke (Schauen in welcher Richtung man zur Sinke durchsuchen muss).
			Object edge = i.next();
			GraphNode successor 
				= node.followEdge( edge );
			// Guck alle Moeglichen Pfade durch.
			boolean hasCircles = hasCircleImpl( successor, new HashSet<>( nodeHistory ),
				entityCache, timingCache );
			if( hasCircles ) {
				return true;
			} 
		}
		
		return false;
	}
	
}
