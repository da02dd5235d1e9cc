/*
 * Gives entities backed by a platform document default Entity operations that all forward to
 * getDocument: saving, removal through DocumentEntities, reload, link creation, state text and
 * colour, and figure recalculation.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;

import de.norvovex.pmkernel.Entity;

import java.awt.Color;

/**
 * An entity whose data lives in a platform Document. Storing, state and figures are the
 * document's own.
 */
public interface DocumentBasedEntity extends Entity {

	/**
	 * Every default below calls this, so implementations must return a non-null document.
	 */
	Document getDocument();

	@Override
	default void save() throws ApplicationException, DatastoreException {
		getDocument().save( true, false );
	}

	/**
	 * Deletes the document; a refused delete is only logged.
	 */
	@Override
	default void remove() throws ApplicationException, DatastoreException {
		DocumentEntities.remove( getDocument() );
	}

	@Override
	default void reload() throws DatastoreException {
		// Reloads only the document; implementations that copy fields out, such as
		// DeadlineDocument, override it to copy them again.
		getDocument().reload();
	}

	@Override
	default DocumentLink createLink() {
		return getDocument().createDocumentLink();
	}

	@Override
	default LocalizedString getStateValue() {
		return getDocument().getStateValue();
	}

	@Override
	default Color getStateColor() {
		return getDocument().getStateColor();
	}

	default boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated ) {
		// Returns the document's own result unchanged; no entity state is touched.
		return getDocument().recalculateFigures( age, onlyVisible, recalculateOutdated );
	}

	/**
	 * The document's own checks run on save, so the entity adds none.
	 */
	@Override
	default DocumentValidity checkValid() {
		return null;
	}
}
