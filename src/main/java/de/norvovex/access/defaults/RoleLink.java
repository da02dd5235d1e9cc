/*
 * Holds a client id and a role name, and builds from them a link into the default datastore of the
 * application it is given.
 */
package de.norvovex.access.defaults;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;

/**
 * Points to the Role document of a default role of a client.
 */
public class RoleLink {

	private final String clientId;

	private final String role;

	public RoleLink( String clientId, String role ) {
		this.clientId = clientId;
		this.role = role;
	}

	public String getClientId() {
		return clientId;
	}

	public String getRole() {
		return role;
	}

	/**
	 * Link to the Role document (key Role) in the default datastore of the application.
	 */
	public DocumentLink getDocumentLink( Application application ) {
		// Only the role name becomes the key; clientId plays no part in the link, and the
		// datastore name comes from the application passed in.
		return new DocumentLink( application.getDefaultDatastore().getName(), "Role", new Value( role ) );
	}
}
