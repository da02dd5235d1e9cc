package de.norvovex.pmkernel.document;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.figures.FigureAgeDefinition;

import de.norvovex.pmkernel.Entity;

/**
 * An entity whose data lives in a platform Document.
 */
public interface DocumentBasedEntity extends Entity {

	Document getDocument();

	boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated );
}
