/*
 * Abstract base for business objects that belong to a project; each subclass supplies getProject,
 * and createRights uses that project to keep this object's stored access rights in line with the
 * project. createRights first makes sure the project's manager and team groups exist, then asks
 * the Projectile component for the project's access IDs. It copies them into the document's
 * individual rights and saves only when something differs.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

public	abstract class ProjectDependantImpl
	extends BusinessObjectImpl
	implements ProjectDependant {
	
	
	
	
	/**
	 *	Constructor.
	 */
	public	ProjectDependantImpl( Document bobData ) {
		super( bobData );
	}
	
	
	
	
	/**
	 *	Gets the project to which this object belongs.
	 */
	@Override
	public	abstract Project getProject();
	
	
	
	
	
	/**
	 *	Creates or updates access rights for this object. Return if changes
	 *	were	done
	 */
	@Override
	public	boolean createRights( boolean save )
		throws DatastoreException,
			ApplicationException {
			
		AccessManager	am = application.getAccessManager();
		String clientId = application.getClientId();
		
		Projectile projectile =
			(Projectile)application.getComponentOfType( Projectile.class );
		
		Project p = getProject();
		if( p != null ) {
			
			AccessUtils.assureGroup( am, clientId,
				p.getProjectManagerGroupName() );
			AccessUtils.assureGroup( am, clientId,
				p.getProjectTeamGroupName() );
			
			// Index 0 feeds the relatives right and index 1 the friends right, so the returned
			// array must hold at least two entries.
			Integer[] access = projectile.getAccessIDs( p.getBobData() );
			
			IndividualAccessRights iar =
				AccessManager.getRights( bobData, true );
			
			boolean changes = false;
			
			// A right is only written when it differs, so a call on already matching rights
			// returns false and touches neither the document nor the datastore.
			if( !iar.getRelatives().equals( access[0] ) ) {
				iar.setRelatives( access[0] );
				changes = true;
			}
			
			if( !iar.getFriends().equals( access[1] ) ) {
				iar.setFriends( access[1] );
				changes = true;
			}
			
			if( changes ) {
				bobData.setAccessRights( iar );
				if( save ) {
					try {
						// A failed save is logged, not rethrown, and the method still returns true
						// because the rights were changed on the in-memory document.
						bobData.save( true );
					} catch( ApplicationException ex ) {
						application.log( ex );
					}
				}
			}
				
			return changes;
			
		}
		
		// Without a project, no group is assured and no right is changed.
		return false;
		
	}
		
}
