// Stand-in for the host framework (com.infodesire.v20): users, groups and document rights of the clients, in memory.
package com.infodesire.v20.access;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.document.Document;

public class AccessManager {

    /** Access levels, from no access to full access. */
    public static final byte NONE = 0;
    public static final byte LIST = 1;
    public static final byte READ = 2;
    public static final byte WRITE = 3;
    public static final byte DELETE = 4;
    public static final byte FULL = 9;

    private static final String[] LEVEL_NAMES = { "None", "List", "Read", "Write", "Delete", null, null, null, null, "Full" };

    /** Relation of a user to the documents of a type: none, or general rights through a group. */
    public static final byte RELATION_NONE = 0;
    public static final byte RELATION_GENERAL = 6;

    /** Rights of single documents, by document link. */
    private static final Map<String, IndividualAccessRights> rights = new HashMap<String, IndividualAccessRights>();

    /** clientId -> id -> user / group */
    private final Map<String, Map<Integer, User>> users = new HashMap<String, Map<Integer, User>>();
    private final Map<String, Map<Integer, Group>> groups = new HashMap<String, Map<Integer, Group>>();
    /** The document types of the application, creatable by all while no general rights are set. */
    private final Set<String> documentTypes = new TreeSet<String>();

    /** The level of a name ("None", "List", "Read", "Write", "Delete", "Full") or of a digit. */
    public static byte getAccessCode( String name ) {
        String trimmed = name.trim();
        for( byte i = 0; i < LEVEL_NAMES.length; i++ ) {
            if( trimmed.equalsIgnoreCase( LEVEL_NAMES[ i ] ) ) {
                return i;
            }
        }
        return Byte.parseByte( trimmed );
    }

    /** The individual rights of the document; made when create is true and there are none yet. */
    public static IndividualAccessRights getRights( Document document, boolean create ) {
        synchronized( rights ) {
            String key = String.valueOf( document.createDocumentLink() );
            IndividualAccessRights result = rights.get( key );
            if( result == null && create ) {
                result = new IndividualAccessRights();
                rights.put( key, result );
            }
            return result;
        }
    }

    /** Host side: the document keeps the given rights (Document.setAccessRights). */
    public static void setRights( Document document, IndividualAccessRights documentRights ) {
        synchronized( rights ) {
            rights.put( String.valueOf( document.createDocumentLink() ), documentRights );
        }
    }

    public void addUser( User user ) {
        clientMap( users, user.getClientId() ).put( user.getId(), user );
    }

    public void addDocumentType( String type ) {
        documentTypes.add( type );
    }

    public User getUserById( String clientId, Integer id ) {
        return clientMap( users, clientId ).get( id );
    }

    /** The user with the login name, or null. */
    public User getUserByName( String clientId, String name ) {
        for( User user : clientMap( users, clientId ).values() ) {
            if( user.getName().equals( name ) ) {
                return user;
            }
        }
        return null;
    }

    public Map<Integer, User> getUsers( String clientId ) {
        return clientMap( users, clientId );
    }

    public Group getGroupById( String clientId, Integer id ) {
        return clientMap( groups, clientId ).get( id );
    }

    /** The group with the name, or null. */
    public Group getGroupByName( String clientId, String name ) {
        for( Group group : clientMap( groups, clientId ).values() ) {
            if( group.getName().equals( name ) ) {
                return group;
            }
        }
        return null;
    }

    /** Makes a new group with the next free id. */
    public Group createGroup( String clientId, String name ) {
        Map<Integer, Group> clientGroups = clientMap( groups, clientId );
        int id = 1;
        while( clientGroups.containsKey( id ) ) {
            id++;
        }
        Group group = new Group( id, name );
        clientGroups.put( id, group );
        return group;
    }

    public Map<Integer, Group> getGroups( String clientId ) {
        return clientMap( groups, clientId );
    }

    /** The highest general right on the type that the user holds through its groups; -1 for none. */
    public byte getGeneralAccess( User user, String type ) {
        byte level = -1;
        for( Group group : clientMap( groups, user.getClientId() ).values() ) {
            Byte right = group.getGeneralRights().get( type );
            if( right != null && right > level && group.getUsers().contains( user.getId() ) ) {
                level = right;
            }
        }
        return level;
    }

    /**
     * RELATION_GENERAL when a group of the user holds general rights on the documents of the
     * type, else RELATION_NONE. The datastore and the document do not narrow it here.
     */
    public byte getGeneralRelation( String datastore, String type, User user, Document document ) {
        return user != null && getGeneralAccess( user, type ) >= 0 ? RELATION_GENERAL : RELATION_NONE;
    }

    public boolean hasAtLeast( Document document, byte level ) {
        return document.getAccess() >= level;
    }

    /**
     * The types the user may create: with general rights set for some group of the client, the
     * types it holds at least WRITE on; with none set (no access rules), every document type.
     */
    public Set<String> getCreatableDocuments( User user ) {
        boolean rules = false;
        Set<String> result = new TreeSet<String>();
        for( Group group : clientMap( groups, user.getClientId() ).values() ) {
            rules |= !group.getGeneralRights().isEmpty();
            if( group.getUsers().contains( user.getId() ) ) {
                for( Map.Entry<String, Byte> right : group.getGeneralRights().entrySet() ) {
                    if( right.getValue() >= WRITE ) {
                        result.add( right.getKey() );
                    }
                }
            }
        }
        return rules ? result : new TreeSet<String>( documentTypes );
    }

    private static <T> Map<Integer, T> clientMap( Map<String, Map<Integer, T>> map, String clientId ) {
        return map.computeIfAbsent( clientId, c -> new TreeMap<Integer, T>() );
    }

}
