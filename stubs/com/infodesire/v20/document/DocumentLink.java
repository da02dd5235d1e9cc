// Stand-in for the host framework (com.infodesire.v20): a link to a stored document (datastore, type, keys).
package com.infodesire.v20.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;

/**
 * Names a document by server, datastore, document type and keys. Its text form is
 * "//server:Datastore/Type/key1/key2" or, for the "Default" datastore, the short "Type:key".
 * The document id is the keys joined by "/".
 */
public class DocumentLink implements Serializable, Comparable<DocumentLink> {

    private String server = ".";
    private String datastore = "Default";
    private String documentType;
    private final List<String> keys = new ArrayList<String>();
    private String caption;
    private boolean accessControl = true;
    private transient Application application;
    /** The unsaved document this link was made from, until it is stored and has its id. */
    private transient Document pending;

    /** An empty link, to be filled with setServer, setDatastore, setDocumentType and setKey. */
    public DocumentLink() {
    }

    /** Reads a link from its text form (see the class comment). */
    public DocumentLink( String link ) {
        String s = link.trim();
        if ( s.startsWith( "//" ) ) {
            int colon = s.indexOf( ':', 2 );
            server = s.substring( 2, colon );
            String[] parts = s.substring( colon + 1 ).split( "/" );
            datastore = parts[0];
            documentType = parts.length > 1 ? parts[1] : null;
            for ( int i = 2; i < parts.length; i++ ) {
                keys.add( parts[i] );
            }
        }
        else {
            int colon = s.indexOf( ':' );
            if ( colon < 0 ) {
                throw new MalformedDocumentLinkException( "Not a document link: " + link );
            }
            documentType = s.substring( 0, colon );
            setId( s.substring( colon + 1 ) );
        }
    }

    /** A link to the given document; a link to an unsaved one gets its keys when the document is stored. */
    public DocumentLink( Document document ) {
        this.application = document.getApplication();
        this.datastore = document.getDatastoreName();
        this.documentType = document.getType();
        setId( document.getId() );
        this.caption = document.getId() == null ? null : document.getDisplayName();
        this.pending = document.getId() == null ? document : null;
    }

    /** Takes the keys of the document the link was made from, once it is stored. */
    private List<String> keys() {
        if ( pending != null && pending.getId() != null ) {
            setId( pending.getId() );
            if ( pending.getDatastoreName() != null ) {
                datastore = pending.getDatastoreName();
            }
            pending = null;
        }
        return keys;
    }

    public DocumentLink( String datastore, String documentType, Value key ) {
        this.datastore = datastore;
        this.documentType = documentType;
        setId( key == null ? null : key.stringValue() );
    }

    public DocumentLink( String datastore, String documentType, String id ) {
        this.datastore = datastore;
        this.documentType = documentType;
        setId( id );
    }

    private void setId( String id ) {
        keys.clear();
        if ( id != null && id.length() > 0 ) {
            for ( String k : id.split( "/" ) ) {
                keys.add( k );
            }
        }
    }

    public String getServer() {
        return server;
    }

    public void setServer( String server ) {
        this.server = server;
    }

    public String getDatastore() {
        return datastore;
    }

    public void setDatastore( String datastore ) {
        this.datastore = datastore;
    }

    /** The document type. */
    public String getType() {
        return documentType;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType( String documentType ) {
        this.documentType = documentType;
    }

    /** Sets key number index; with caption the key also becomes the link's caption. */
    public void setKey( int index, String key, boolean caption ) {
        while ( keys.size() <= index ) {
            keys.add( "" );
        }
        keys.set( index, key );
        if ( caption ) {
            this.caption = key;
        }
    }

    public String getKey( int index ) {
        return index < keys().size() ? keys().get( index ) : null;
    }

    public int getKeyCount() {
        return keys().size();
    }

    /** The document id: the keys joined by "/"; null if the link has no keys. */
    public String getId() {
        if ( keys().isEmpty() ) {
            return null;
        }
        return String.join( "/", keys );
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption( String caption ) {
        this.caption = caption;
    }

    public boolean getAccessControl() {
        return accessControl;
    }

    /** Whether resolving the link checks the current user's access (kept; there is no access control). */
    public void setAccessControl( boolean accessControl ) {
        this.accessControl = accessControl;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication( Application application ) {
        this.application = application;
    }

    /**
     * The linked document, loaded through the link's application (or the current one); null if
     * it is not stored.
     */
    public Document checkDocument() {
        Application app = application != null ? application : Application.getCurrent();
        if ( app == null || getId() == null ) {
            return null;
        }
        try {
            return app.load( this );
        }
        catch ( DataNotFoundException ex ) {
            return null;
        }
    }

    /** The linked document (see checkDocument). */
    public Document getDocument() {
        return checkDocument();
    }

    public boolean equals( Object o ) {
        if ( !( o instanceof DocumentLink ) ) {
            return false;
        }
        DocumentLink other = (DocumentLink) o;
        return eq( documentType, other.documentType ) && eq( datastore, other.datastore ) && keys().equals( other.keys() );
    }

    private static boolean eq( String a, String b ) {
        return a == null ? b == null : a.equals( b );
    }

    public int hashCode() {
        return ( documentType == null ? 0 : documentType.hashCode() ) * 31 + keys().hashCode();
    }

    public int compareTo( DocumentLink other ) {
        return toString().compareTo( other.toString() );
    }

    public String toString() {
        String id = getId() == null ? "" : getId();
        if ( "Default".equals( datastore ) && ".".equals( server ) ) {
            return documentType + ":" + id;
        }
        return "//" + server + ":" + datastore + "/" + documentType + ( id.length() > 0 ? "/" + id : "" );
    }
}
