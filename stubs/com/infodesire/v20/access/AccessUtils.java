// Stand-in for the host framework (com.infodesire.v20): helpers around groups and general rights.
package com.infodesire.v20.access;

import java.util.Map;

import com.infodesire.v20.application.Application;

public class AccessUtils {

    /** Makes the group unless the client has one of that name. */
    public static Group assureGroup( AccessManager accessManager, String clientId, String name ) {
        Group group = accessManager.getGroupByName( clientId, name );
        return group != null ? group : accessManager.createGroup( clientId, name );
    }

    /** Shows every group of the client with its general rights per document type. */
    public static void showAllGeneralAccessRights( Application application ) {
        StringBuilder text = new StringBuilder( "General access rights" );
        for( Group group : application.getAccessManager().getGroups( application.getClientId() ).values() ) {
            text.append( '\n' ).append( group.getName() ).append( ':' );
            for( Map.Entry<String, Byte> right : group.getGeneralRights().entrySet() ) {
                text.append( ' ' ).append( right.getKey() ).append( '=' ).append( right.getValue() );
            }
        }
        application.transcript( "view", text.toString() );
    }

}
