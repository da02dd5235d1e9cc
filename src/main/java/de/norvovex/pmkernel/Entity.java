/*
 * Contract of every kernel object: identity by type and id, a caption for the user, lookup of
 * siblings by id, persistence through save, remove and reload, a document link, and a state given
 * as text and colour. EntityBase supplies the identity part, and Process implements the rest over
 * its jobs.
 */
package de.norvovex.pmkernel;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.Color;

/**
 * An object of the project kernel (project, job, employee, ...). Identity is given by its type and
 * id, see EntityAddress.
 */
public interface Entity {

	String getId();

	/**
	 * Text for the user, prefixed with the entity type if includeType is set.
	 */
	String getCaption( boolean includeType );

	EntityType getEntityType();

	EntityAddress getEntityAddress();

	/**
	 * Finds another entity of the same type by its id, or null.
	 */
	Entity find( String id );

	void save() throws ApplicationException, DatastoreException;

	void remove() throws ApplicationException, DatastoreException;

	void reload() throws DatastoreException;

	DocumentLink createLink();

	LocalizedString getStateValue();

	Color getStateColor();

	/**
	 * Null when the entity is valid.
	 */
	DocumentValidity checkValid();
}
