/*
 * Business objects tied to a project expose that project and can create access rights for it.
 */
package de.norvovex.project;

import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;

public interface ProjectDependant extends BusinessObject {
	public Project getProject();
	boolean createRights(boolean create) throws DatastoreException,ApplicationException;
}
