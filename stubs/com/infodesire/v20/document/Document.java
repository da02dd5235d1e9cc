// Stand-in for the host framework (com.infodesire.v20): a document, i.e. a typed record of named fields kept in a datastore.
package com.infodesire.v20.document;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.model.IndividualAccessRights;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.figures.FigureParam;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.figures.Result;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.autonumber.AutoNumberException;
import com.infodesire.v20.util.autonumber.NumberExceededException;

/**
 * A document: a type, an id (null while new), the datastore it belongs to, an ordered list of
 * fields (name, kind, value, properties) and document properties. A document made from a
 * template (Application.create) gets the template's fields; a plain {@code new Document(app)}
 * starts empty and gets its fields through addValue/setValue (dialog data).
 * <p>
 * Stored documents are kept as copies in their datastore: load hands out a fresh copy, save
 * writes a copy, so an edited document differs from the stored one until it is saved.
 */
public class Document implements Serializable {

    protected transient Application application;

    private String type = "";
    private String id;
    private String datastoreName = "Default";
    private final List<DocumentField> fields = new ArrayList<DocumentField>();
    private final Map<String, Value> properties = new LinkedHashMap<String, Value>();
    private DocumentValidity validity;
    private boolean notifyOn = true;
    private Document documentBeforeUpdate;

    /** An empty document without type, e.g. the data of a dialog. */
    public Document( Application application ) {
        this.application = application;
    }

    /**
     * A copy of the document as a new one (no id, empty keys) with its type, fields, values and
     * properties; cloneFrom with keys makes a copy of the stored document.
     */
    public Document( Document source ) {
        this( source, true, true );
    }

    /**
     * A copy of the document's fields, values and properties. With keys the copy keeps the
     * type, datastore and id, so reload() brings back the stored state; asNew makes the copy a
     * new document (no id) that save() inserts.
     */
    public Document( Document source, boolean keys, boolean asNew ) {
        this.application = source.application;
        cloneFrom( source, keys, asNew );
    }

    // ---- identity --------------------------------------------------------------------------

    public Application getApplication() {
        return application;
    }

    public String getType() {
        return type;
    }

    public void setType( String type ) {
        this.type = type;
    }

    /** The document id (the keys joined by "/"), null while the document is new. */
    public String getId() {
        return id;
    }

    /** Host side: gives the document its id (done by the datastore on insert). */
    public void setId( String id ) {
        this.id = id;
    }

    public String getDatastoreName() {
        return datastoreName;
    }

    public void setDatastoreName( String datastoreName ) {
        this.datastoreName = datastoreName;
    }

    public Datastore getDatastore() {
        return application.getDatastore( datastoreName );
    }

    /** The client of the current user. */
    public String getClientId() {
        return application.getClientId();
    }

    /** The template of the document's type, or null for a document without template. */
    public DocumentTemplate getTemplate() {
        return application.getTemplate( type );
    }

    public DocumentLink createDocumentLink() {
        return new DocumentLink( this );
    }

    /** 0 while the document is new, 1 once it is stored. */
    public int getState() {
        return id == null ? 0 : 1;
    }

    public ChangeState getChangeState() {
        if ( getState() == 0 ) {
            return ChangeState.New;
        }
        for ( DocumentField f : fields ) {
            if ( f.getValue().hasChanged() ) {
                return ChangeState.Changed;
            }
        }
        return ChangeState.Saved;
    }

    /**
     * New makes the document a new one (it drops its id; the next save inserts it, with the id
     * its key fields give); Saved marks every value unchanged.
     */
    public void setChangeState( ChangeState state ) {
        if ( state == ChangeState.New ) {
            id = null;
        }
        if ( state == ChangeState.Saved ) {
            setUnchanged();
        }
    }

    /** Host side: called by the datastore after insert/update. */
    public void setStored( String id ) {
        this.id = id;
    }

    /** True if both are of the same type with the same id. */
    public boolean equalKeys( Document other ) {
        return other != null && type.equals( other.type ) && id != null && id.equals( other.id );
    }

    // ---- fields ----------------------------------------------------------------------------

    /** The field list itself (host side). */
    public List<DocumentField> getFields() {
        return fields;
    }

    public int size() {
        return fields.size();
    }

    public boolean has( String name ) {
        return getIndex( name ) >= 0;
    }

    /** The position of the field, -1 if the document has none of that name. */
    public int getIndex( String name ) {
        for ( int i = 0; i < fields.size(); i++ ) {
            if ( fields.get( i ).getName().equals( name ) ) {
                return i;
            }
        }
        return -1;
    }

    public String getName( int index ) {
        return fields.get( index ).getName();
    }

    /** The kind of field index (see the Value kinds). */
    public byte getType( int index ) {
        return fields.get( index ).getType();
    }

    public boolean isKey( int index ) {
        return fields.get( index ).isKey();
    }

    public DocumentField getField( String name ) {
        int i = getIndex( name );
        return i < 0 ? null : fields.get( i );
    }

    public DocumentField getField( int index ) {
        return fields.get( index );
    }

    public Map<String, Value> getFieldProperties( int index ) {
        return fields.get( index ).getProperties();
    }

    /**
     * The value of the field (the live value: changing it changes the document). A field the
     * document does not have gives an empty value that is not part of the document; "Id" without
     * such a field gives the id of a stored document, as a query reads it.
     */
    public Value getValue( String name ) {
        DocumentField f = getField( name );
        if ( f == null && id != null && name.equals( "Id" ) ) {
            return new Value( id );
        }
        return f == null ? new Value() : f.getValue();
    }

    public Value getValue( int index ) {
        return fields.get( index ).getValue();
    }

    public Value get( String name ) {
        return getValue( name );
    }

    /** The value as a view shows it (the same value here). */
    public Value getValueForView( int index ) {
        return getValue( index );
    }

    /** True if the document has the field (whether or not it is empty). */
    public boolean hasValue( String name ) {
        return getField( name ) != null;
    }

    private boolean isFilled( String name ) {
        DocumentField f = getField( name );
        return f != null && !f.getValue().isNull();
    }

    public String stringValue( String name ) {
        return getValue( name ).stringValue();
    }

    public String stringValue( int index ) {
        return getValue( index ).stringValue();
    }

    public double doubleValue( String name ) {
        return getValue( name ).doubleValue();
    }

    public int intValue( String name ) {
        return getValue( name ).intValue();
    }

    public boolean booleanValue( String name ) {
        return getValue( name ).booleanValue();
    }

    public DateTime dateValue( String name ) {
        return getValue( name ).dateValue();
    }

    public DateTime dateTimeValue( String name ) {
        return getValue( name ).dateTimeValue();
    }

    public DocumentLink documentLinkValue( String name ) {
        DocumentLink link = getValue( name ).documentLinkValue();
        if ( link != null && link.getApplication() == null ) {
            link.setApplication( application );
        }
        return link;
    }

    /** The list of a collection field; changes to it stay in the document. */
    public ValueList collectionValue( String name ) {
        DocumentField f = getField( name );
        if ( f == null ) {
            f = new DocumentField( name, new Value( new ValueList( application ) ), false );
            fields.add( f );
        }
        return f.getValue().collectionValue();
    }

    public ValueList collectionValue( int index ) {
        return getValue( index ).collectionValue();
    }

    /** The field's value as text for the user (a link shows the linked document's caption). */
    public String getLocalizedValue( String name ) {
        Value v = getValue( name );
        if ( v.getType() == Value.LINK && !v.isNull() ) {
            return application.getCaption( v.documentLinkValue() );
        }
        return v.toString();
    }

    /**
     * Adds a field with the value (kept as given); key makes it a key field.
     *
     * @throws DuplicateValueException if the document already has a field of that name
     */
    public void addValue( String name, Value value, boolean key ) {
        if ( has( name ) ) {
            throw new DuplicateValueException( "Field " + name + " already exists in " + describe() );
        }
        fields.add( new DocumentField( name, value == null ? new Value() : value, key ) );
    }

    /** Adds a field that is not a key (see addValue(String, Value, boolean)). */
    public void addValue( String name, Value value ) {
        addValue( name, value, false );
    }

    /**
     * Adds a field like the given one (kind and properties) holding a copy of the value.
     *
     * @throws DuplicateValueException if the document already has a field of that name
     */
    public void add( DocumentField field, Value value ) throws DuplicateValueException {
        if ( has( field.getName() ) ) {
            throw new DuplicateValueException( "Field " + field.getName() + " already exists in " + describe() );
        }
        DocumentField copy = field.copy();
        copy.setValue( new Value( value ) );
        fields.add( copy );
    }

    /** Sets the field (see setValue). */
    public void set( String name, Value value ) {
        setValue( name, value );
    }

    public void set( String name, ValueList value ) {
        setValue( name, value );
    }

    /** Whether field index is shown (property Visible). */
    public boolean isVisible( int index ) {
        return fields.get( index ).isVisible();
    }

    /**
     * Whether field index is shown (property Visible); with checkAccess also only if the user
     * may read the document, with checkEmpty only if the field is not empty.
     */
    public boolean isVisible( int index, boolean checkAccess, boolean checkEmpty ) {
        if ( index < 0 || !isVisible( index ) ) {
            return false;
        }
        if ( checkAccess && getAccess() < com.infodesire.v20.access.AccessManager.READ ) {
            return false;
        }
        return !checkEmpty || !getValue( index ).isNull();
    }

    /** Whether field index can be edited (property Enabled). */
    public boolean isEnabled( int index ) {
        return fields.get( index ).isEnabled();
    }

    /** Adds an empty field of the given kind. */
    public void addValue( String name, byte type, boolean key ) {
        addValue( name, new Value( type ), key );
    }

    /**
     * Sets the field to the value: an existing field keeps its kind and takes over the content;
     * a field the document does not have (or an empty text field) gets the value's kind. A list
     * is taken over itself. No command goes to the listener (see hostChangeField).
     */
    public void setValue( String name, Value value ) {
        DocumentField f = getField( name );
        Value newValue = value == null ? new Value() : value;
        Value current = f == null ? null : f.getValue();
        if ( current == null || ( current.getType() == Value.STRING && current.isNull() && newValue.getType() != Value.STRING ) ) {
            Value v = new Value( newValue.getType() );
            v.setValue( newValue );
            v.markChanged();
            if ( f == null ) {
                fields.add( new DocumentField( name, v, false ) );
            }
            else {
                f.setValue( v );
            }
            return;
        }
        current.setValue( newValue );
    }

    public void setValue( int index, Value value ) {
        setValue( getName( index ), value );
    }

    public void setValue( String name, String value ) {
        DocumentField f = getField( name );
        if ( f == null || f.getValue().getType() == Value.STRING ) {
            setValue( name, new Value( value ) );
        }
        else {
            f.getValue().setValue( value );
        }
    }

    public void setValue( String name, double value ) {
        setValue( name, new Value( value ) );
    }

    public void setValue( String name, int value ) {
        setValue( name, new Value( value ) );
    }

    public void setValue( String name, boolean value ) {
        setValue( name, new Value( value ) );
    }

    public void setValue( String name, DocumentLink value ) {
        setValue( name, value == null ? new Value( Value.LINK ) : new Value( value ) );
    }

    public void setValue( String name, ValueList value ) {
        setValue( name, new Value( value ) );
    }

    public void setValue( String name, DateTime value ) {
        DocumentField f = getField( name );
        byte kind = f != null && f.getValue().getType() == Value.DATE ? Value.DATE : Value.DATETIME;
        setValue( name, new Value( value, kind ) );
    }

    /** Empties the document: its fields are removed, so that a view can add them anew (addValue). */
    public void clear() {
        fields.clear();
    }

    /** Marks every value unchanged. */
    public void setUnchanged() {
        for ( DocumentField f : fields ) {
            f.getValue().setUnchanged();
        }
    }

    public boolean isNotifyOn() {
        return notifyOn;
    }

    /** Whether field changes made through the host are sent to the listener as OnChange_&lt;Field&gt;. */
    public void setNotifyOn( boolean notifyOn ) {
        this.notifyOn = notifyOn;
    }

    /**
     * Host side: sets the field as a user would and, with notification on, sends
     * OnChange_&lt;Field&gt; to the document's listener.
     */
    public void hostChangeField( String field, Value value ) throws Exception {
        setValue( field, value );
        if ( notifyOn ) {
            application.fireDocumentEvent( this, "OnChange_" + field );
        }
    }

    // ---- properties ------------------------------------------------------------------------

    /** A document property; a property the document does not set comes from its template; null if none. */
    public Value getProperty( String property ) {
        Value v = properties.get( property );
        if ( v == null && !( this instanceof DocumentTemplate ) && application != null ) {
            DocumentTemplate template = getTemplate();
            if ( template != null ) {
                v = template.getProperty( property );
            }
        }
        return v;
    }

    public void setProperty( String property, Value value ) {
        properties.put( property, value );
    }

    public void setProperty( String property, int value ) {
        setProperty( property, new Value( value ) );
    }

    public void setProperty( String property, boolean value ) {
        setProperty( property, new Value( value ) );
    }

    /** The document properties set on this document (host side). */
    public Map<String, Value> getProperties() {
        return properties;
    }

    public void removeProperty( int index, String property ) {
        fields.get( index ).getProperties().remove( property );
    }

    /** A field property; null if it is not set. */
    public Value getProperty( String field, String property ) {
        DocumentField f = getField( field );
        return f == null ? null : f.getProperty( property );
    }

    /** A field property, or the given default if it is not set. */
    public Value getProperty( String field, String property, Value defaultValue ) {
        Value v = getProperty( field, property );
        return v == null ? defaultValue : v;
    }

    public Value getProperty( int index, String property ) {
        return fields.get( index ).getProperty( property );
    }

    /** A field property, or the given default if it is not set. */
    public Value getProperty( int index, String property, Value defaultValue ) {
        Value v = getProperty( index, property );
        return v == null ? defaultValue : v;
    }

    /** Sets a field property; the field must exist. */
    public void setProperty( String field, String property, Value value ) {
        DocumentField f = getField( field );
        if ( f == null ) {
            throw new IllegalArgumentException( "No field " + field + " in " + describe() );
        }
        f.setProperty( property, value );
    }

    public void setProperty( String field, String property, String value ) {
        setProperty( field, property, new Value( value ) );
    }

    public void setProperty( String field, String property, boolean value ) {
        setProperty( field, property, new Value( value ) );
    }

    public void setProperty( String field, String property, int value ) {
        setProperty( field, property, new Value( value ) );
    }

    // ---- captions --------------------------------------------------------------------------

    /**
     * The name a user sees for the document: the fields named by the template's property
     * DisplayFields (comma separated), else Name, Description, Number or Id, else type and id.
     */
    public String getDisplayName() {
        Value display = getProperty( "DisplayFields" );
        if ( display != null && !display.isNull() ) {
            StringBuilder sb = new StringBuilder();
            for ( String f : display.stringValue().split( "," ) ) {
                String text = getLocalizedValue( f.trim() );
                if ( text.length() > 0 ) {
                    if ( sb.length() > 0 ) {
                        sb.append( ' ' );
                    }
                    sb.append( text );
                }
            }
            if ( sb.length() > 0 ) {
                return sb.toString();
            }
        }
        for ( String f : new String[] { "Name", "Description", "Number", "Id" } ) {
            if ( isFilled( f ) ) {
                return getLocalizedValue( f );
            }
        }
        return describe();
    }

    /** The display name, with the type's caption in front if withType. */
    public String getDisplayName( boolean withType ) {
        return withType ? getTypeCaption() + " " + getDisplayName() : getDisplayName();
    }

    public String getCaption() {
        return getDisplayName();
    }

    public String getCaption( boolean withType ) {
        return getDisplayName( withType );
    }

    /** The caption of field index: its Caption property, or its name. */
    public String getCaption( int index ) {
        return fields.get( index ).getCaption();
    }

    public String getCaption( String field ) {
        DocumentField f = getField( field );
        return f == null ? field : f.getCaption();
    }

    /** The template property Caption, or the type name. */
    public String getTypeCaption() {
        Value v = properties.get( "Caption" );
        if ( v == null && application != null && getTemplate() != null ) {
            v = getTemplate().getProperties().get( "Caption" );
        }
        return v == null || v.isNull() ? type : v.stringValue();
    }

    /** The field Description if the document has one, else its display name. */
    public String getDescription() {
        return isFilled( "Description" ) ? stringValue( "Description" ) : getDisplayName();
    }

    public LocalizedString getDescription( boolean withType ) {
        return new LocalizedString( null, withType ? getTypeCaption() + " " + getDescription() : getDescription() );
    }

    /** The figure (calculated value) of field index, through the figures manager. */
    public Result getFigure( FiguresManager figuresManager, int index, FigureParam param, FigureAgeDefinition maxAge, boolean calculate ) {
        return figuresManager.getFigure( this, index, param, maxAge, calculate );
    }

    /** Type, id and values, one line (for logs). */
    public String debug() {
        StringBuilder sb = new StringBuilder( describe() ).append( " {" );
        for ( int i = 0; i < fields.size(); i++ ) {
            sb.append( i == 0 ? "" : ", " ).append( fields.get( i ) );
        }
        return sb.append( "}" ).toString();
    }

    private String describe() {
        return ( type.length() == 0 ? "Document" : type ) + ( id == null ? " (new)" : " " + id );
    }

    public String toString() {
        return describe();
    }

    // ---- workflow state --------------------------------------------------------------------

    /** The name of the state field: the property StateField, else "Status". */
    private String stateField() {
        Value v = getProperty( "StateField" );
        return v == null || v.isNull() ? "Status" : v.stringValue();
    }

    /** The value of the state field, as a caption of category Value.&lt;StateField&gt;. */
    public LocalizedString getStateValue() {
        String field = stateField();
        return new LocalizedString( "Value." + field, stringValue( field ) );
    }

    /**
     * The colour of the current state: the property StateColor_&lt;state&gt; (a colour value);
     * white if it is not set.
     */
    public Color getStateColor() {
        Value v = getProperty( "StateColor_" + stringValue( stateField() ) );
        return v == null ? Color.WHITE : v.colorValue();
    }

    /**
     * The access level (AccessManager codes, NONE .. FULL) of the current user to this document:
     * the property Access if set; else, with access control on, the general right the user's
     * groups hold on the type; else the application's access level.
     */
    public int getAccess() {
        Value v = getProperty( "Access" );
        if ( v != null && !v.isNull() ) {
            return v.intValue();
        }
        if ( application.accessControl() && application.getUser() != null ) {
            byte level = application.getAccessManager().getGeneralAccess( application.getUser(), type );
            if ( level >= 0 ) {
                return level;
            }
        }
        return application.getAccessLevel();
    }

    /** Recomputes what the current user may do with the document (the access level is read anew on each call). */
    public void rightsChanged() {
        application.transcript( "log", "rights of " + describe() + " re-read" );
    }

    // ---- links -----------------------------------------------------------------------------

    /**
     * The document linked from the field; a dotted path "A.B" follows A, then B in the document
     * A links to. Null if a link on the way is empty.
     */
    public Document followLink( String path ) throws DataNotFoundException, AccessException {
        return followLink( path, true );
    }

    public Document followLink( String path, boolean accessControl ) throws DataNotFoundException, AccessException {
        Document current = this;
        for ( String part : path.split( "\\." ) ) {
            DocumentLink link = current.getValue( part ).documentLinkValue();
            if ( link == null ) {
                return null;
            }
            current = application.getDocument( link, accessControl );
        }
        return current;
    }

    /** followLink along a dotted path; flags as the host has them (access control and the like) are not needed here. */
    public Document followLinks( String path, boolean accessControl, boolean localized, boolean nullIfMissing, boolean reload )
            throws DataNotFoundException, AccessException {
        try {
            return followLink( path, accessControl );
        }
        catch ( DataNotFoundException ex ) {
            if ( nullIfMissing ) {
                return null;
            }
            throw ex;
        }
    }

    /** The document linked from the field (see followLink). */
    public Document load( String field ) throws DataNotFoundException {
        DocumentLink link = getValue( field ).documentLinkValue();
        if ( link == null ) {
            throw new DataNotFoundException( "Field " + field + " of " + describe() + " links to nothing" );
        }
        return application.load( link );
    }

    /**
     * The value at the end of a dotted path "A.B.C": A and B are link fields followed, C is read
     * in the last document. An empty value if a link on the way is empty or missing.
     */
    public Value getLinked( String path ) {
        return getLinked( path, true );
    }

    public Value getLinked( String path, boolean accessControl ) {
        int dot = path.lastIndexOf( '.' );
        if ( dot < 0 ) {
            return getValue( path );
        }
        try {
            Document target = followLink( path.substring( 0, dot ), accessControl );
            return target == null ? new Value() : target.getValue( path.substring( dot + 1 ) );
        }
        catch ( DataNotFoundException ex ) {
            return new Value();
        }
        catch ( AccessException ex ) {
            return new Value();
        }
    }

    /** The value at the end of the path (see getLinked); date: the date at which it is read (not kept here). */
    public Value getLinkedValue( DateTime date, String path, boolean accessControl ) {
        return getLinked( path, accessControl );
    }

    public Value getLinkedValue( DateTime date, String path, boolean accessControl, boolean localized ) {
        return getLinked( path, accessControl );
    }

    /** The value at the end of the path with the date it applies to (the date given, or now). */
    public DatedValue getLinkedValue( DateTime date, String path, boolean accessControl, boolean localized,
            DateTime from, DateTime until, boolean history ) throws AccessException, DataNotFoundException {
        int dot = path.lastIndexOf( '.' );
        Value value;
        if ( dot < 0 ) {
            value = getValue( path );
        }
        else {
            Document target = followLink( path.substring( 0, dot ), accessControl );
            value = target == null ? new Value() : target.getValue( path.substring( dot + 1 ) );
        }
        return new DatedValue( value, date == null ? application.now() : date );
    }

    // ---- numbering -------------------------------------------------------------------------

    /** True if field index has the property AutoNumber set. */
    public boolean hasAutoNumber( int index ) {
        Value v = getProperty( index, "AutoNumber" );
        return v != null && v.booleanValue();
    }

    /**
     * Gives the field the next free number: one more than the highest stored in that field for
     * this type (property AutoNumberStart: the first number, default 1).
     *
     * @throws AutoNumberException if the document has no such field
     * @throws NumberExceededException if the number would pass the property AutoNumberMax
     */
    public void autoNumber( String field ) throws DatastoreException, AutoNumberException {
        DocumentField f = getField( field );
        if ( f == null ) {
            throw new AutoNumberException( "No field " + field + " to number in " + describe() );
        }
        Value start = f.getProperty( "AutoNumberStart" );
        long next = start == null || start.isNull() ? 1 : start.longValue();
        for ( Document d : application.getDatastore( datastoreName ).getAll( type ) ) {
            if ( id == null || !id.equals( d.getId() ) ) {
                next = Math.max( next, d.getValue( field ).longValue() + 1 );
            }
        }
        Value max = f.getProperty( "AutoNumberMax" );
        if ( max != null && !max.isNull() && next > max.longValue() ) {
            throw new NumberExceededException( "Number " + next + " of " + field + " passes " + max.stringValue() );
        }
        if ( f.getValue().getType() == Value.STRING ) {
            setValue( field, new Value( Long.toString( next ) ) );
        }
        else {
            setValue( field, new Value( (double) next ) );
        }
    }

    public void autoNumber( int index ) throws DatastoreException, AutoNumberException {
        autoNumber( getName( index ) );
    }

    // ---- copying ---------------------------------------------------------------------------

    /** Takes over fields, values and properties of the source; see the 3-argument constructor for keys and asNew. */
    public void cloneFrom( Document source, boolean keys, boolean asNew ) {
        cloneFrom( source, keys, asNew, true );
    }

    /** As cloneFrom(source, keys, asNew); withProperties false keeps this document's own properties. */
    public void cloneFrom( Document source, boolean keys, boolean asNew, boolean withProperties ) {
        this.application = source.application;
        this.type = source.type;
        this.datastoreName = source.datastoreName;
        this.id = keys && !asNew ? source.id : null;
        this.fields.clear();
        for ( DocumentField f : source.fields ) {
            DocumentField copy = f.copy();
            if ( asNew && copy.isKey() ) {
                copy.setValue( new Value( copy.getType() ) );
            }
            this.fields.add( copy );
        }
        if ( withProperties ) {
            this.properties.clear();
            this.properties.putAll( source.properties );
        }
    }

    // ---- validity --------------------------------------------------------------------------

    /** The validity found by the last check, null if none was stored. */
    public DocumentValidity getValidity() {
        return validity;
    }

    /** The validity; with create a fresh valid one is made and kept if there is none. */
    public DocumentValidity getValidity( boolean create ) {
        if ( validity == null && create ) {
            validity = new DocumentValidity( this );
        }
        return validity;
    }

    public void setValidity( DocumentValidity validity ) {
        this.validity = validity;
    }

    /**
     * Runs the validity check (the listener's ValidityChecking and the standard checks) and keeps
     * the result; a listener failing counts as an error of the document.
     */
    public DocumentValidity validate() {
        try {
            return application.checkValidity( this );
        }
        catch ( Exception ex ) {
            application.log( ex, "ValidityChecking of " + describe() );
            return markError( "", new LocalizedString( "Error", String.valueOf( ex.getMessage() ) ) );
        }
    }

    // ---- storing ---------------------------------------------------------------------------

    /** Marks the field as an error; returns the document's validity (made if needed). */
    public DocumentValidity markError( String field, LocalizedString message ) {
        DocumentValidity v = getValidity( true );
        v.invalidateField( field, DocumentValidity.ERROR, message );
        return v;
    }

    /** Marks the document with a warning. */
    public DocumentValidity markWarning( LocalizedString message ) {
        DocumentValidity v = getValidity( true );
        v.invalidateDocument( DocumentValidity.WARNING, message );
        return v;
    }

    /** The stored document before the update in progress (during BeforeUpdate/AfterUpdate), else null. */
    public Document getDocumentBeforeUpdate() {
        return documentBeforeUpdate;
    }

    /** Host side: set by the datastore around an update. */
    public void setDocumentBeforeUpdate( Document before ) {
        this.documentBeforeUpdate = before;
    }

    /**
     * Saves the document: inserts a new one (giving it an id) or updates a stored one, with the
     * validity check and the lifecycle commands to its listener. An error-level validity stops
     * the save; then false comes back (and the messages go to the transcript).
     *
     * @param ignoreWarnings false: warnings are shown; true: they are not
     */
    public boolean save( boolean ignoreWarnings ) throws DatastoreException, ApplicationException {
        return save( ignoreWarnings, false );
    }

    /**
     * @param ignoreWarnings false: warnings are shown; true: they are not
     * @param showErrors true: the validity messages are shown as well as logged
     */
    public boolean save( boolean ignoreWarnings, boolean showErrors ) throws DatastoreException, ApplicationException {
        return application.saveDocument( this, ignoreWarnings, showErrors, true );
    }

    /** Saves without the lifecycle commands and without showing anything. */
    public boolean saveQuietly() throws DatastoreException, ApplicationException {
        return application.saveDocument( this, true, false, false );
    }

    /** Replaces fields and values by the stored state. */
    public void reload() throws DataNotFoundException {
        if ( id == null ) {
            throw new DataNotFoundException( describe() + " is not stored" );
        }
        Document stored = application.load( createDocumentLink() );
        fields.clear();
        for ( DocumentField f : stored.fields ) {
            fields.add( f.copy() );
        }
        setUnchanged();
    }

    /**
     * Deletes the stored document; with actions the listener gets BeforeDelete/AfterDelete.
     * The deleted document is handed to the archive (if one is given).
     *
     * @param showErrors errors are also shown to the user
     */
    public void delete( boolean actions, boolean showErrors, ArchiveManagerContainer archive )
            throws DatastoreException, ApplicationException, AccessException {
        if ( application.accessControl() && getAccess() < AccessManager.DELETE ) {
            throw new AccessException( "No right to delete " + describe() );
        }
        Datastore datastore = getDatastore();
        boolean active = datastore.actionsActive();
        if ( !actions ) {
            datastore.activateActions( false );
        }
        try {
            application.deleteDocument( this );
        }
        catch ( ApplicationException ex ) {
            if ( showErrors ) {
                application.show( ex );
            }
            throw ex;
        }
        finally {
            datastore.activateActions( active );
        }
        if ( archive != null ) {
            archive.archive( this );
        }
    }

    /** Drops the kept figure of the field, so that it is calculated anew; then calculates it if calculate. */
    public void recalculateFigure( String field, FigureAgeDefinition maxAge, boolean onlyVisible, boolean calculate,
            boolean save ) {
        int index = getIndex( field );
        if ( index < 0 ) {
            return;
        }
        FiguresManager manager = application.getFiguresManager();
        manager.recalculate( this, index );
        if ( calculate ) {
            manager.getFigure( this, index, null, maxAge, true );
        }
    }

    /** Drops the kept figures of the document; true if there were any. */
    public boolean recalculateFigures( FigureAgeDefinition maxAge, boolean onlyVisible, boolean recalculateOutdated ) {
        return application.getFiguresManager().recalculateAll( this );
    }

    /** Sets the individual access rights of the document (kept by the access manager). */
    public void setAccessRights( IndividualAccessRights rights ) {
        AccessManager.setRights( this, rights );
    }

    /** Drops the document's content; it is not used any more. */
    public void dispose() {
        fields.clear();
        properties.clear();
        validity = null;
        documentBeforeUpdate = null;
    }
}
