// Stand-in for the host framework (com.infodesire.v20): the in-memory host application (documents, templates, components, user, transcript).
package com.infodesire.v20.application;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.ajax.ActionReply;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.application.components.ConfigDatastore;
import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.application.components.impl.ApplicationFactory;
import com.infodesire.v20.application.config.ClientsDatastore;
import com.infodesire.v20.datastore.CollectionManager;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.datastore.QueryManager;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.format.ValueFormatContainer;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.figures.FiguresManager;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.util.DateTime;

/**
 * The host application, in memory. It holds the datastores (and through them the documents by
 * type and id), the templates by type, the registered components and modules, the named
 * collections, the current user, and a transcript of everything a user would see.
 * <p>
 * Host side (used by the other stand-ins and the launcher): {@link #transcript(String, String)},
 * {@link #getTranscript()}, {@link #registerComponent(Object)}, {@link #getShownViews()},
 * {@link #addTemplate(DocumentTemplate)}, {@link #setUser(User)}, {@link #hostChangeField},
 * {@link #deleteDocument(Document)}, {@link #fireDocumentEvent(Document, String)}.
 * <p>
 * Lifecycle commands sent to a template's listener (an ActionEvent whose source is the
 * document): AfterCreate on create; ValidityChecking, then BeforeInsert/AfterInsert or
 * BeforeUpdate/AfterUpdate on save; BeforeDelete/AfterDelete on delete; OnChange_&lt;Field&gt;
 * when a field is changed through hostChangeField.
 */
public class Application {

    private static Application current;

    private final Map<String, Datastore> datastores;
    private final Map<String, DocumentTemplate> templates;
    private final Map<String, List<Object>> documentListeners;
    private final List<Object> components;
    private final Map<String, Object> namedComponents;
    private final Map<String, Module> modules;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();
    private final Map<String, Value> systemProperties;
    private final List<String> transcript;
    private final List<View> shownViews;
    private final List<View> openViews = new ArrayList<View>();
    private final CollectionManager collectionManager;
    private final QueryManager queryManager = new QueryManager( this );
    private final ViewManager viewManager = new ViewManager( this );
    private final LocalTime localTime;
    private final ConditionManager conditionManager;
    private final ApplicationAcl acl = new ApplicationAcl();
    private final FiguresManager figuresManager;
    private AccessManager accessManager;
    private User user;
    private String clientId = "Default";
    private String language = "en";
    private Locale locale = Locale.ENGLISH;
    private int accessLevel = AccessManager.FULL;
    private boolean accessControl;
    private boolean gui = true;
    private Transaction transaction;
    private ActionReply actionReply;

    public Application() {
        datastores = new LinkedHashMap<String, Datastore>();
        templates = new LinkedHashMap<String, DocumentTemplate>();
        documentListeners = new LinkedHashMap<String, List<Object>>();
        components = new ArrayList<Object>();
        namedComponents = new LinkedHashMap<String, Object>();
        modules = new LinkedHashMap<String, Module>();
        systemProperties = new LinkedHashMap<String, Value>();
        transcript = new ArrayList<String>();
        shownViews = new ArrayList<View>();
        collectionManager = new CollectionManager( this );
        localTime = new LocalTime();
        conditionManager = new ConditionManager();
        figuresManager = new FiguresManager();
        accessManager = new AccessManager();
        datastores.put( "Default", new Datastore( this, "Default" ) );
        current = this;
        // the services every host application has
        registerComponent( new ConfigDatastore( this ) );
        registerComponent( new ClientsDatastore( this ) );
        registerComponent( new ApplicationFactory( this ) );
        registerComponent( new ValueFormatContainer() );
    }

    /**
     * An application for another user that shares the documents, templates, components,
     * collections, settings and transcript of the given one (see ApplicationFactory).
     */
    protected Application( Application shared, User user ) {
        datastores = shared.datastores;
        templates = shared.templates;
        documentListeners = shared.documentListeners;
        components = shared.components;
        namedComponents = shared.namedComponents;
        modules = shared.modules;
        systemProperties = shared.systemProperties;
        transcript = shared.transcript;
        shownViews = shared.shownViews;
        collectionManager = shared.collectionManager;
        localTime = shared.localTime;
        conditionManager = shared.conditionManager;
        figuresManager = shared.figuresManager;
        accessManager = shared.accessManager;
        language = shared.language;
        locale = shared.locale;
        accessLevel = shared.accessLevel;
        accessControl = shared.accessControl;
        gui = shared.gui;
        setUser( user );
    }

    /** The application made last (what links without an application resolve through). */
    public static Application getCurrent() {
        return current;
    }

    // ---- transcript (host side) ------------------------------------------------------------

    /**
     * Records what a user would see. Kinds: created, saved, deleted, view, info, warning, error,
     * mail, file, log, action.
     */
    public void transcript( String kind, String text ) {
        transcript.add( kind + ": " + text );
    }

    public List<String> getTranscript() {
        return transcript;
    }

    // ---- components and modules -----------------------------------------------------------

    /** Host side: registers a component (found again with getComponentOfType). */
    public void registerComponent( Object component ) {
        components.add( component );
        if ( component instanceof Module ) {
            modules.put( ( (Module) component ).getName(), (Module) component );
        }
    }

    /** The registered component that is an instance of the class, or null. */
    public <T> T getComponentOfType( Class<T> type ) {
        for ( Object c : components ) {
            if ( type.isInstance( c ) ) {
                return type.cast( c );
            }
        }
        return null;
    }

    /** Host side: registers a component under a name (found again with getComponentOfName). */
    public void registerComponent( String name, Object component ) {
        registerComponent( component );
        namedComponents.put( name, component );
    }

    /**
     * The component registered under the name; else, if the name is a class name, the
     * registered component of that class.
     *
     * @throws ClassNotFoundException if there is neither such a component nor such a class
     */
    public Object getComponentOfName( String name ) throws ClassNotFoundException {
        Object c = namedComponents.get( name );
        if ( c != null ) {
            return c;
        }
        return getComponentOfType( Class.forName( name ) );
    }

    public Module getModule( String name ) {
        return modules.get( name );
    }

    public boolean hasModule( String name ) {
        return modules.containsKey( name );
    }

    // ---- user, client, locale, settings ---------------------------------------------------

    public User getUser() {
        return user;
    }

    /** Host side: the user the actions run for (null: none). */
    public void setUser( User user ) {
        this.user = user;
        if ( user != null && user.getClientId() != null ) {
            clientId = user.getClientId();
        }
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId( String clientId ) {
        this.clientId = clientId;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }

    public void setAccessManager( AccessManager accessManager ) {
        this.accessManager = accessManager;
    }

    public ApplicationAcl getAcl() {
        return acl;
    }

    /** Whether access control is on (off here unless the host turns it on). */
    public boolean accessControl() {
        return accessControl;
    }

    public void setAccessControl( boolean accessControl ) {
        this.accessControl = accessControl;
    }

    /** The access level (AccessManager codes) the current user has to documents without an Access property. */
    public int getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel( int accessLevel ) {
        this.accessLevel = accessLevel;
    }

    public String getLanguage() {
        return language;
    }

    public Locale getLocale() {
        return locale;
    }

    /** Host side: language code ("en", "de", ...); the locale follows. */
    public void setLanguage( String language ) {
        this.language = language;
        this.locale = new Locale( language );
    }

    /** A system setting (colours and the like); an empty value if it is not set. */
    public Value getSystemProperty( String name ) {
        Value v = systemProperties.get( name );
        return v == null ? new Value() : v;
    }

    public void setSystemProperty( String name, Value value ) {
        systemProperties.put( name, value );
    }

    /** Whether a user works with a view: one is open. */
    public boolean hasGui() {
        return gui && getCurrentView() != null;
    }

    public void setGui( boolean gui ) {
        this.gui = gui;
    }

    /** Whether the web interface of generation 4 is used (it is). */
    public boolean gui4() {
        return gui;
    }

    /** Whether the web interface of generation 5 is used (it is not). */
    public boolean gui5() {
        return false;
    }

    public ConditionManager getConditionManager() {
        return conditionManager;
    }

    public FiguresManager getFiguresManager() {
        return figuresManager;
    }

    public LocalTime getLocalTime() {
        return localTime;
    }

    public DateTime now() {
        return localTime.now();
    }

    // ---- data of the session ------------------------------------------------------------------

    public Object getData( String key ) {
        return data.get( key );
    }

    public void putData( String key, Object value ) {
        data.put( key, value );
    }

    /**
     * The values queries can use for their user inputs without asking: Today, Now, and User (the
     * current user's employee link) if there is a user.
     */
    public Map<String, String> createQueryDefaultInputs() {
        Map<String, String> inputs = new LinkedHashMap<String, String>();
        inputs.put( "Today", new Value( localTime.today(), Value.DATE ).stringValue() );
        inputs.put( "Now", new Value( localTime.now(), Value.DATETIME ).stringValue() );
        if ( user != null && user.getEmployee() != null ) {
            inputs.put( "User", user.getEmployee().toString() );
        }
        return inputs;
    }

    /** Transaction of the current action; made on first use, ended by endTransaction. */
    public Transaction currentTransaction() {
        if ( transaction == null ) {
            transaction = new Transaction( this );
            com.infodesire.v20.application.transaction.TransactionEventManager.getInstance( this ).fireStart( transaction );
        }
        return transaction;
    }

    /**
     * Host side: ends the current action's transaction (listeners get beforeEnd/afterEnd); it is
     * still the current one while they run.
     */
    public void endTransaction() {
        if ( transaction != null ) {
            Transaction t = transaction;
            try {
                com.infodesire.v20.application.transaction.TransactionEventManager.getInstance( this ).fireEnd( t );
            }
            finally {
                transaction = null;
            }
        }
    }

    // ---- captions -----------------------------------------------------------------------------

    /** The caption of a text: the text itself (there are no translation tables). */
    public String getCaption( String text ) {
        return text;
    }

    /** The caption of a text in a category: its entry in the host's caption table for the language, else the text itself. */
    public String getCaption( String category, String text ) {
        return com.infodesire.v20.locale.Captions.getInstance().getCaption( getLanguage(), category, text );
    }

    /** The display name of the linked document; the link's caption or text if it is not stored. */
    public String getCaption( DocumentLink link ) {
        return getCaption( link, true );
    }

    public String getCaption( DocumentLink link, boolean accessControl ) {
        if ( link == null ) {
            return "";
        }
        try {
            return load( link ).getDisplayName();
        }
        catch ( DataNotFoundException ex ) {
            return link.getCaption() != null ? link.getCaption() : link.toString();
        }
    }

    // ---- datastores and templates -----------------------------------------------------------

    /** The datastore of the name, made on first use. */
    public Datastore getDatastore( String name ) {
        Datastore d = datastores.get( name );
        if ( d == null ) {
            d = new Datastore( this, name );
            datastores.put( name, d );
        }
        return d;
    }

    public Datastore getDefaultDatastore() {
        return getDatastore( "Default" );
    }

    public String getCurrentDatastoreName() {
        return "Default";
    }

    public CollectionManager getCollectionManager() {
        return collectionManager;
    }

    public QueryManager getQueryManager() {
        return queryManager;
    }

    /** Host side: adds (or replaces) the template of its type. */
    public void addTemplate( DocumentTemplate template ) {
        templates.put( template.getDatastoreName() + "/" + template.getType(), template );
    }

    /** The template of the type in the Default datastore, null if there is none. */
    public DocumentTemplate getTemplate( String type ) {
        return getTemplate( "Default", type );
    }

    public DocumentTemplate getTemplate( String datastore, String type ) {
        return templates.get( datastore + "/" + type );
    }

    public List<DocumentTemplate> getTemplates( String datastore ) {
        List<DocumentTemplate> result = new ArrayList<DocumentTemplate>();
        for ( DocumentTemplate t : templates.values() ) {
            if ( t.getDatastoreName().equals( datastore ) ) {
                result.add( t );
            }
        }
        return result;
    }

    // ---- documents ----------------------------------------------------------------------------

    /**
     * A new document of the type, made from its template (fields, defaults, properties); the
     * listener gets AfterCreate.
     */
    public Document create( String type ) {
        DocumentTemplate template = getTemplate( type );
        if ( template == null ) {
            throw new IllegalArgumentException( "No template for document type " + type );
        }
        return createFrom( template, type );
    }

    public Document createDocument( String type ) {
        return create( type );
    }

    /** A new document of the type for the datastore (see create). */
    public Document createDocument( Datastore datastore, String type ) {
        DocumentTemplate template = getTemplate( datastore.getName(), type );
        if ( template == null ) {
            return create( type );
        }
        return createFrom( template, type );
    }

    /** The new document made from the template; the listener gets AfterCreate. */
    private Document createFrom( DocumentTemplate template, String type ) {
        Document document = template.createDocument();
        transcript( "created", document.getType() + " (new)" );
        try {
            fireDocumentEvent( document, "AfterCreate" );
        }
        catch ( RuntimeException ex ) {
            throw ex;
        }
        catch ( Exception ex ) {
            log( ex, "AfterCreate of " + type );
            show( ex );
        }
        return document;
    }

    /** A fresh copy of the stored document the link names. */
    public Document load( DocumentLink link ) throws DataNotFoundException {
        if ( link == null ) {
            throw new DataNotFoundException( "Empty document link" );
        }
        return getDatastore( link.getDatastore() == null ? "Default" : link.getDatastore() ).load( link.getType(), link.getId() );
    }

    /**
     * The linked document, if the user may read it.
     *
     * @throws AccessException if the user's access to it is below READ (with access control on)
     */
    public Document getDocument( DocumentLink link ) throws DataNotFoundException, AccessException {
        return getDocument( link, true );
    }

    public Document getDocument( DocumentLink link, boolean accessControl ) throws DataNotFoundException, AccessException {
        Document document = load( link );
        checkAccess( document, accessControl && link.getAccessControl() );
        return document;
    }

    /** Host side: with access control on and wanted, the user's access to the document has to be at least READ. */
    public void checkAccess( Document document, boolean wanted ) throws AccessException {
        if ( wanted && accessControl && document.getAccess() < AccessManager.READ ) {
            throw new AccessException( "No access to " + document );
        }
    }

    /** The documents the query finds in its datastore (Default). */
    public CollectionDocument performQuery( Query query ) {
        return getDefaultDatastore().query( query );
    }

    public CollectionDocument perform( Query query ) {
        return performQuery( query );
    }

    /**
     * Saves the document (see Document.save). The checks and the lifecycle commands run when
     * withActions is set and the datastore's actions are on.
     */
    public boolean saveDocument( Document document, boolean ignoreWarnings, boolean showErrors, boolean withActions )
            throws DatastoreException, ApplicationException {
        Datastore datastore = document.getDatastore();
        boolean actions = withActions && datastore.actionsActive();
        boolean insert = document.getState() == 0;
        if ( actions ) {
            DocumentValidity validity;
            try {
                validity = checkValidity( document );
            }
            catch ( ApplicationException ex ) {
                throw ex;
            }
            catch ( DatastoreException ex ) {
                throw ex;
            }
            catch ( Exception ex ) {
                throw new ApplicationException( "ValidityChecking of " + document + " failed: " + ex, ex );
            }
            if ( validity != null && validity.getValidity() >= DocumentValidity.ERROR ) {
                transcript( "error", "not saved: " + document + ": " + validity );
                return false;
            }
            if ( validity != null && validity.getValidity() == DocumentValidity.WARNING && !ignoreWarnings ) {
                transcript( "warning", document + ": " + validity );
            }
        }
        Document before = insert ? null : datastore.find( document.getType(), document.getId() );
        document.setDocumentBeforeUpdate( before == null ? null : new DocumentImpl( before ) );
        try {
            if ( actions ) {
                fire( document, insert ? "BeforeInsert" : "BeforeUpdate" );
            }
            // a listener may have stored the new document already (a save in BeforeInsert): then it is updated
            boolean stored = insert && document.getState() != 0;
            // rights given to the new document before it had an id stay with it
            com.infodesire.v20.access.model.IndividualAccessRights rights = insert && !stored
                    ? AccessManager.getRights( document, false ) : null;
            if ( rights != null ) {
                AccessManager.setRights( document, null );
            }
            datastore.store( document, insert && !stored );
            if ( rights != null ) {
                AccessManager.setRights( document, rights );
            }
            transcript( insert && !stored ? "created" : "saved", document.getType() + " " + document.getId() );
            if ( actions ) {
                fire( document, insert ? "AfterInsert" : "AfterUpdate" );
                for ( Module module : new ArrayList<Module>( modules.values() ) ) {
                    if ( insert ) {
                        module.insert( document );
                    }
                    else {
                        module.update( document );
                    }
                }
            }
        }
        finally {
            document.setDocumentBeforeUpdate( null );
        }
        return true;
    }

    /**
     * Host side: deletes the stored document; the listener gets BeforeDelete (an
     * ApplicationException there blocks the delete) and AfterDelete.
     */
    public void deleteDocument( Document document ) throws DatastoreException, ApplicationException {
        Datastore datastore = document.getDatastore();
        boolean actions = datastore.actionsActive();
        if ( actions ) {
            fire( document, "BeforeDelete" );
        }
        datastore.remove( document );
        transcript( "deleted", document.getType() + " " + document.getId() );
        if ( actions ) {
            fire( document, "AfterDelete" );
            for ( Module module : new ArrayList<Module>( modules.values() ) ) {
                module.delete( document );
            }
        }
    }

    /**
     * The validity check: the listener's ValidityChecking, the result kept in the document. The
     * template's listener runs the standard checks of DocumentValidator there itself (the default
     * listener's validityChecking does); without a listener the host's default listener runs them.
     */
    public DocumentValidity checkValidity( Document document ) throws Exception {
        document.setValidity( null );
        fireDocumentEvent( document, "ValidityChecking" );
        DocumentTemplate template = getTemplate( document.getDatastoreName(), document.getType() );
        if ( template == null || template.getListener() == null ) {
            new DefaultTemplateActionListener().validityChecking( null, document );
        }
        return document.getValidity();
    }

    private void fire( Document document, String command ) throws DatastoreException, ApplicationException {
        try {
            fireDocumentEvent( document, command );
        }
        catch ( ApplicationException ex ) {
            transcript( "error", command + " " + document + ": " + ex.getMessage() );
            throw ex;
        }
        catch ( DatastoreException ex ) {
            throw ex;
        }
        catch ( Exception ex ) {
            throw new ApplicationException( command + " of " + document + " failed: " + ex, ex );
        }
    }

    /** Host side: registers a listener for the documents of a type (besides the template's listener). */
    public void registerDocumentActionListener( String datastore, String type, Object listener ) {
        List<Object> list = documentListeners.get( type );
        if ( list == null ) {
            list = new ArrayList<Object>();
            documentListeners.put( type, list );
        }
        if ( !list.contains( listener ) ) {
            list.add( listener );
        }
    }

    /**
     * Host side: sends the command to the listener of the document's template and to the
     * listeners registered for its type, as an ActionEvent whose source is the document.
     */
    public void fireDocumentEvent( Document document, String command ) throws Exception {
        List<Object> listeners = new ArrayList<Object>();
        DocumentTemplate template = getTemplate( document.getDatastoreName(), document.getType() );
        if ( template != null && template.getListener() != null ) {
            listeners.add( template.getListener() );
        }
        List<Object> registered = documentListeners.get( document.getType() );
        if ( registered != null ) {
            listeners.addAll( registered );
        }
        for ( Object listener : listeners ) {
            ActionEvent event = new ActionEvent( document, ActionEvent.ACTION_PERFORMED, command );
            transcript( "action", command + " -> " + listener.getClass().getSimpleName() + " (" + document + ")" );
            dispatch( listener, event );
        }
    }

    /** Sends the event to an ExtendedActionListener, an ActionListener or any object with actionPerformed(ActionEvent). */
    public static void dispatch( Object listener, ActionEvent event ) throws Exception {
        if ( listener instanceof ExtendedActionListener ) {
            ( (ExtendedActionListener) listener ).actionPerformed( event );
        }
        else if ( listener instanceof java.awt.event.ActionListener ) {
            ( (java.awt.event.ActionListener) listener ).actionPerformed( event );
        }
        else {
            Method m = listener.getClass().getMethod( "actionPerformed", ActionEvent.class );
            try {
                m.invoke( listener, event );
            }
            catch ( java.lang.reflect.InvocationTargetException ex ) {
                Throwable cause = ex.getCause();
                throw cause instanceof Exception ? (Exception) cause : new Exception( cause );
            }
        }
    }

    /** Host side: sets a field as a user would and sends OnChange_&lt;Field&gt; (see Document.hostChangeField). */
    public void hostChangeField( Document document, String field, Value value ) throws Exception {
        document.hostChangeField( field, value );
    }

    // ---- views and messages -------------------------------------------------------------------

    public ViewManager getViewManager() {
        return viewManager;
    }

    /** Shows the view: it is kept as shown and open, and its text goes to the transcript. */
    public void show( View view ) {
        shownViews.add( view );
        if ( !openViews.contains( view ) ) {
            openViews.add( view );
        }
        transcript( "view", view.toText() );
    }

    /** Shows the view (as show(View)). */
    public void showView( View view ) {
        show( view );
    }

    /**
     * Shows the document in a view of its own, laid out as one field a template field, in their
     * order; a list of documents (a collection field with AllowedDocumentType) as a sub view that
     * is the edit list of those documents. The view's listener hears the commands the host sends
     * when it makes the view: BeforeViewCreation before the layout, AfterViewCreation and OnInit after it.
     */
    public void show( Document document ) {
        View view = viewManager.getViewForDocument( document );
        viewCreation( view, "BeforeViewCreation" );
        for ( int i = 0; i < document.size(); i++ ) {
            Value listed = document.getProperty( i, "AllowedDocumentType" );
            if ( document.getValue( i ).getType() == Value.COLLECTION && listed != null && !listed.isNull() ) {
                ( (ParentComponent) view.createViewComponent( (byte) 4, document.getName( i ), 0, i, 1, 1 ) )
                        .setSubView( new EditListView( this, view, document.getName( i ) ) );
            }
            else {
                view.createViewComponent( (byte) 3, document.getName( i ), 0, i, 1, 1 );
            }
        }
        viewCreation( view, "AfterViewCreation", "OnInit" );
        show( view );
    }

    private static void viewCreation( View view, String... commands ) {
        try {
            for ( String command : commands ) {
                view.send( command );
            }
        }
        catch ( RuntimeException ex ) {
            throw ex;
        }
        catch ( Exception ex ) {
            throw new IllegalStateException( ex.toString(), ex );
        }
    }

    /**
     * Shows the document in a view of its own.
     *
     * @throws ApplicationException if the document cannot be shown (it has no type)
     */
    public void showDocument( Document document ) throws ApplicationException {
        if ( document.getType() == null || document.getType().length() == 0 ) {
            throw new ApplicationException( "A document without type cannot be shown" );
        }
        show( document );
    }

    /** Shows the error to the user. */
    public void show( Exception ex ) {
        transcript( "error", String.valueOf( ex.getMessage() ) );
    }

    /** Shows the view; modal: the user has to close it before doing anything else (noted in the transcript). */
    public void showView( View view, boolean modal ) {
        show( view );
        if ( modal ) {
            transcript( "view", "(modal) " + view.getClass().getSimpleName() );
        }
    }

    /** A short notice for the user. */
    public void bubble( LocalizedString message ) {
        transcript( "info", String.valueOf( message ) );
    }

    /** A short notice for the user; an error severity goes to the transcript as error, a warning as warning. */
    public void bubble( Severity severity, LocalizedString message ) {
        String s = String.valueOf( severity ).toLowerCase();
        transcript( s.startsWith( "err" ) ? "error" : s.startsWith( "warn" ) ? "warning" : "info", String.valueOf( message ) );
    }

    /** The answer of the current ajax action (what the browser shows); kept for the host. */
    public void setActionReply( ActionReply reply ) {
        this.actionReply = reply;
        if ( reply != null ) {
            transcript( "info", String.valueOf( reply ) );
        }
    }

    public ActionReply getActionReply() {
        return actionReply;
    }

    /**
     * Sends the action command to the view as if the user had pressed a button with it: a View
     * presses it (its listener gets it); any other object with actionPerformed(ActionEvent) gets
     * an ActionEvent with the command.
     */
    public void performViewAction( Object view, String command ) throws Exception {
        if ( view == null ) {
            return;
        }
        if ( view instanceof View ) {
            ( (View) view ).hostPress( command );
        }
        else {
            dispatch( view, new ActionEvent( view, ActionEvent.ACTION_PERFORMED, command ) );
        }
    }

    /** The order of links by the display names of their documents. */
    public java.util.Comparator<Value> getDescriptiveSorting() {
        return new com.infodesire.v20.document.ValueComparator( this, "Document" );
    }

    /** The path relative to the installation directory (see Fullname). */
    public String fullname( String path ) {
        return Fullname.fullname( path );
    }

    public void showMessage( String message ) {
        transcript( "info", message );
    }

    public void showMessage( Object message ) {
        transcript( "info", String.valueOf( message ) );
    }

    /** Closes the view (it stays in the list of shown views). */
    public void close( View view ) {
        openViews.remove( view );
        transcript( "view", "closed " + view.getClass().getSimpleName() );
    }

    /** The view shown last that is still open, or null. */
    public View getCurrentView() {
        return openViews.isEmpty() ? null : openViews.get( openViews.size() - 1 );
    }

    /** The open views. */
    public List<View> getViews() {
        return new ArrayList<View>( openViews );
    }

    /** Host side: every view shown, in order. */
    public List<View> getShownViews() {
        return shownViews;
    }

    /**
     * The directories a user may download files from: here the one given (made if missing with
     * create); alias is the name under which the web server would offer it.
     */
    public String[] getDownloadableDirectories( String directory, String alias, boolean create ) {
        File dir = new File( Fullname.fullname( directory ) );
        if ( create && !dir.exists() ) {
            dir.mkdirs();
        }
        return new String[] { dir.getPath() };
    }

    // ---- errors -------------------------------------------------------------------------------

    /** Logs the error (transcript kind "log"). */
    public void log( Exception ex ) {
        transcript( "log", ex.getClass().getSimpleName() + ": " + ex.getMessage() );
    }

    public void log( Exception ex, String message ) {
        transcript( "log", message + ": " + ex.getClass().getSimpleName() + ": " + ex.getMessage() );
    }

    public void log( String message ) {
        transcript( "log", message );
    }

    public void logError( String message ) {
        transcript( "error", message );
    }

    public void logFatal( String message ) {
        transcript( "error", message );
    }

    /** Logs the error and shows it to the user. */
    public void handleException( Exception ex ) {
        log( ex );
        show( ex );
    }
}
