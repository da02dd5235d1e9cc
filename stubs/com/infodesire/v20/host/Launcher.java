// Stand-in for the host framework (com.infodesire.v20): the host's start. It builds the application from a data file, creates the components, runs a job and prints what came of it.
package com.infodesire.v20.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.application.WebBasedApplication;
import com.infodesire.v20.chart.ChartRegistry;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentHelper;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.timedaction.impl.DocumentBasedPlannedAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.userpref.UserPreferences;

/**
 * The host's start: {@code Launcher DATAFILE STEP...}, each step one argument.
 * <p>
 * The data file, one entry a line ({@code #} starts a comment; an indented line belongs to the
 * entry above it):
 * <pre>
 * now 2026-03-16 09:00                          the clock, fixed for the run
 * template Employee Listener=CLASS Key=Value    a document type; its fields follow, one a line:
 *   Name STRING IsKey=1 Key=Value               field name, kind (STRING, INTEGER, FLOAT, MONEY, BOOLEAN,
 *                                               DATE, DATETIME, DURATION, COLLECTION, DOCUMENT_LINK), properties
 *   Solutions COLLECTION AllowedDocumentType=Solution BackLink=Project
 *                                               a list the host keeps in step: the stored documents of
 *                                               that type whose link field BackLink names this document
 * doc Employee [@Datastore]                     a stored document; its fields follow, one a line:
 *   Name = Miller                               read by the field's kind: links Type:key, lists a, b, c
 * user LOGIN Employee:KEY                       the current user and the employee document he is
 * login LOGIN Employee:KEY                      another user the host knows (not the current one)
 * group NAME LOGIN...                           an access group and the users in it
 * component CLASS [ARG...]                      a component the host creates (arguments as for "new") and registers;
 *                                               a chart's registerChart() is called, a timed-action plugin gets
 *                                               the server's TimedActionPlugins for that argument
 * collection NAME A, B, C                       a named value collection
 * property NAME = VALUE                         a system property
 * caption LANGUAGE CATEGORY KEY = CAPTION       an entry of the host's caption table
 * include FILE                                  another data file (beside this one, or on the classpath)
 * </pre>
 * All template entries of one type make one template: a later entry adds the fields, the properties of
 * a field already there and the template properties (Listener ...) the earlier lacked. A doc entry
 * whose key is stored already adds its fields to that document.
 * The steps, run in order on the same application:
 * <pre>
 * perform CLASS [Type:key]      a GeneralAction (menu entry), with an optional source document
 * set FIELD=VALUE               on the last shown view: sets a field as a user types it (GRID/ROW/FIELD:
 *                               a cell of a grid field)
 * press BUTTON                  on the last shown view: presses a button, or answers a question
 * tick FIELD=I,J...             on the last shown view: ticks the rows I, J ... (from 0) of a list field
 * create TYPE                   a new document (AfterCreate); it becomes the current document
 * field FIELD=VALUE             sets a field of the current document without any event
 * change [Type:key] FIELD=VALUE a field change through the host (OnChange_FIELD)
 * save [Type:key|view]          saves (ValidityChecking, Before/AfterInsert or Before/AfterUpdate);
 *                               "view": the document of the last shown view, as its Save button does
 * delete Type:key               deletes (BeforeDelete, AfterDelete)
 * command Type:key COMMAND      sends a lifecycle command to the document's listener
 * timed Type:key                runs the timed action that the document describes
 * chart NAME [P=VALUE...]       runs a registered chart with its parameters
 * new CLASS [ARG...]            creates an object of the project (a view, dialog, importer ...)
 * show [Type:key]               shows the view that the last "new" made, or the document (as the user opens it)
 * call CLASS.METHOD [ARG...]    calls a public method: static, or on the object the last "new" made,
 *                               the application, a registered component or an earlier "new" object;
 *                               prints what it returns (a document with its fields)
 * </pre>
 * Arguments of "new", "call" and "component" are matched to the parameter types: the application,
 * the last shown view as "view", a document or link as Type:key (a document also as "current": the one the
 * last create, field, change or save step worked on, unsaved changes and all), a file, a date, a
 * datastore by name, a list (items split by commas: Type:key,Type:key), text, numbers, booleans, a
 * registered component of that type, "null", an enum constant by name, or the latest object that a
 * "new" step made of that type.
 */
public class Launcher {

    private final Application application;

    private Document current;

    private Object lastNew;

    /** Everything the "new" steps made, latest last. */
    private final List<Object> made = new ArrayList<Object>();

    public Launcher( Application application ) {
        this.application = application;
    }

    public static void main( String[] args ) throws Exception {
        if ( args.length == 0 ) {
            System.err.println( "usage: Launcher DATAFILE [STEP...]" );
            System.exit( 2 );
        }
        File data = new File( args[ 0 ] );
        Application app = start( new FileReader( data ), data.getAbsoluteFile().getParentFile() );
        int before = app.getTranscript().size();
        Launcher launcher = new Launcher( app );
        int rc = 0;
        for ( int i = 1; i < args.length; i++ ) {
            System.out.println( "> " + args[ i ] );
            try {
                launcher.step( args[ i ] );
            }
            catch ( Exception ex ) {
                app.transcript( "error", ex.toString() );
                rc = 1;
            }
            List<String> lines = app.getTranscript();
            for ( String line : lines.subList( before, lines.size() ) ) {
                System.out.println( line );
            }
            before = lines.size();
        }
        System.exit( rc );
    }

    /** Builds the application from data as a data file holds it ("include" is read from the classpath or this folder). */
    public static Application start( String data ) throws Exception {
        return start( new StringReader( data ), null );
    }

    /** Builds the application from a data file and the files it includes. */
    public static Application start( Reader data, File folder ) throws Exception {
        DateTime.hostSetClock( null );
        WebBasedApplication app = new WebBasedApplication();
        List<List<String>> entries = new ArrayList<List<String>>();
        read( data, folder, "", entries );
        Launcher launcher = new Launcher( app );
        // templates first (all entries of one type make one template), then documents, then the rest
        Map<String, DocumentHelper> templates = new LinkedHashMap<String, DocumentHelper>();
        Map<String, Set<String>> fields = new HashMap<String, Set<String>>();
        Map<String, Map<String, String>> fieldLines = new HashMap<String, Map<String, String>>();
        for ( List<String> entry : entries ) {
            String[] t = entry.get( 0 ).split( "\\s+", 3 );
            if ( t[ 0 ].equals( "template" ) ) {
                if ( !templates.containsKey( t[ 1 ] ) ) {
                    templates.put( t[ 1 ], new DocumentHelper() );
                    templates.get( t[ 1 ] ).put( "DocumentType=" + t[ 1 ] + ( t.length > 2 ? " " + t[ 2 ] : "" ) );
                    fields.put( t[ 1 ], new HashSet<String>() );
                    fieldLines.put( t[ 1 ], new LinkedHashMap<String, String>() );
                    for ( String p : ( t.length > 2 ? t[ 2 ] : "" ).split( "\\s+" ) ) {
                        fields.get( t[ 1 ] ).add( "=" + p.split( "=", 2 )[ 0 ] );
                    }
                }
                else if ( t.length > 2 ) {
                    // a later entry adds the template properties (Listener ...) the earlier ones lacked
                    StringBuilder more = new StringBuilder();
                    for ( String p : t[ 2 ].split( "\\s+" ) ) {
                        if ( fields.get( t[ 1 ] ).add( "=" + p.split( "=", 2 )[ 0 ] ) ) {
                            more.append( ' ' ).append( p );
                        }
                    }
                    if ( more.length() > 0 ) {
                        templates.get( t[ 1 ] ).put( "DocumentType=" + t[ 1 ] + more );
                    }
                }
                for ( String field : entry.subList( 1, entry.size() ) ) {
                    String[] f = field.split( "\\s+", 3 );
                    String line = fieldLines.get( t[ 1 ] ).getOrDefault( f[ 0 ], "FieldName=" + f[ 0 ] + " Type=" + f[ 1 ] );
                    // a later entry of a field adds the field properties the earlier ones lacked
                    for ( String p : ( f.length > 2 ? f[ 2 ] : "" ).split( "\\s+" ) ) {
                        if ( p.length() > 0 && !line.contains( " " + p.split( "=", 2 )[ 0 ] + "=" ) ) {
                            line += " " + p;
                        }
                    }
                    fieldLines.get( t[ 1 ] ).put( f[ 0 ], line );
                }
            }
        }
        for ( Map.Entry<String, DocumentHelper> template : templates.entrySet() ) {
            for ( String line : fieldLines.get( template.getKey() ).values() ) {
                template.getValue().put( line );
            }
            app.addTemplate( new DocumentTemplate( template.getValue().getDocument( app ), "Default" ) );
        }
        for ( int pass = 0; pass < 2; pass++ ) {
            for ( List<String> entry : entries ) {
                launcher.entry( entry.get( 0 ), entry.subList( 1, entry.size() ), pass );
            }
        }
        app.endTransaction();
        return app;
    }

    /** Reads the entries (a line and the indented lines below it) of a data file and of the files it includes. */
    private static void read( Reader data, File folder, String resources, List<List<String>> entries ) throws Exception {
        BufferedReader reader = new BufferedReader( data );
        for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
            if ( line.trim().length() == 0 || line.trim().startsWith( "#" ) ) {
                continue;
            }
            if ( Character.isWhitespace( line.charAt( 0 ) ) ) {
                entries.get( entries.size() - 1 ).add( line.trim() );
            }
            else if ( line.startsWith( "include " ) ) {
                String name = line.substring( 8 ).trim();
                File file = new File( name ).isAbsolute() ? new File( name ) : new File( folder, name );
                if ( folder != null && file.exists() ) {
                    read( new FileReader( file ), file.getParentFile(), "", entries );
                }
                else {
                    InputStream in = Launcher.class.getResourceAsStream( "/" + resources + name );
                    if ( in == null ) {
                        throw new IllegalArgumentException( "data file: cannot include " + name );
                    }
                    read( new InputStreamReader( in, "UTF-8" ), null, ( resources + name ).replaceAll( "[^/]*$", "" ), entries );
                }
            }
            else {
                entries.add( new ArrayList<String>( Arrays.asList( line.trim() ) ) );
            }
        }
        reader.close();
    }

    private void entry( String line, List<String> block, int pass ) throws Exception {
        String[] w = line.split( "\\s+", 2 );
        String rest = w.length > 1 ? w[ 1 ] : "";
        if ( pass == 0 && w[ 0 ].equals( "now" ) ) {
            application.getLocalTime().setFixedTime( Value.parse( rest, Value.DATETIME ).dateTimeValue().getTime().getTime() );
        }
        else if ( pass == 0 && w[ 0 ].equals( "doc" ) ) {
            String[] t = rest.split( "\\s+" );
            String store = t.length > 1 && t[ 1 ].startsWith( "@" ) ? t[ 1 ].substring( 1 ) : "Default";
            DocumentTemplate template = application.getTemplate( t[ 0 ] );
            if ( template == null ) {
                throw new IllegalArgumentException( "doc " + t[ 0 ] + ": no template" );
            }
            Document document = template.createDocument();
            for ( int pass2 = 0; pass2 < 2; pass2++ ) {
                for ( String field : block ) {
                    int eq = field.indexOf( '=' );
                    setField( document, field.substring( 0, eq ).trim(), field.substring( eq + 1 ).trim() );
                }
                // a document whose key is stored already (from another data file) gets these fields added
                StringBuilder key = new StringBuilder();
                for ( int i = 0; i < document.size(); i++ ) {
                    if ( document.isKey( i ) && !document.getValue( i ).isNull() ) {
                        key.append( key.length() > 0 ? "/" : "" ).append( document.stringValue( i ) );
                    }
                }
                Document stored = key.length() > 0 ? application.getDatastore( store ).find( t[ 0 ], key.toString() ) : null;
                if ( stored == null || stored == document ) {
                    break;
                }
                document = stored;
            }
            application.getDatastore( store ).put( document );
        }
        else if ( pass == 1 && w[ 0 ].equals( "user" ) ) {
            String[] t = rest.split( "\\s+" );
            application.setUser( new User( Integer.valueOf( 1 ), t[ 0 ], application.getClientId(),
                    t.length > 1 ? new DocumentLink( t[ 1 ] ) : null ) );
            application.getAccessManager().addUser( application.getUser() );
        }
        else if ( pass == 1 && w[ 0 ].equals( "login" ) ) {
            String[] t = rest.split( "\\s+" );
            int id = 2;
            for ( Integer known : application.getAccessManager().getUsers( application.getClientId() ).keySet() ) {
                id = Math.max( id, known.intValue() + 1 );
            }
            application.getAccessManager().addUser( new User( Integer.valueOf( id ), t[ 0 ], application.getClientId(),
                    t.length > 1 ? new DocumentLink( t[ 1 ] ) : null ) );
        }
        else if ( pass == 1 && w[ 0 ].equals( "group" ) ) {
            String[] t = rest.split( "\\s+" );
            com.infodesire.v20.access.Group group = com.infodesire.v20.access.AccessUtils.assureGroup(
                    application.getAccessManager(), application.getClientId(), t[ 0 ] );
            for ( int i = 1; i < t.length; i++ ) {
                group.getUsers().add( application.getAccessManager().getUserByName( application.getClientId(), t[ i ] ).getId() );
            }
        }
        else if ( pass == 1 && w[ 0 ].equals( "component" ) ) {
            String[] t = rest.split( "\\s+" );
            Object component = construct( Class.forName( t[ 0 ] ), Arrays.copyOfRange( t, 1, t.length ) );
            application.registerComponent( component );
            // a chart component registers itself in the chart registry, as the host has it do
            for ( Method method : component.getClass().getMethods() ) {
                if ( method.getName().equals( "registerChart" ) && method.getParameterCount() == 0 ) {
                    invoke( method, component, new Object[ 0 ] );
                }
            }
        }
        else if ( pass == 1 && w[ 0 ].equals( "collection" ) ) {
            String[] t = rest.split( "\\s+", 2 );
            application.getCollectionManager().setCollection( t[ 0 ], Value.parse( t[ 1 ], Value.COLLECTION ).collectionValue() );
        }
        else if ( pass == 0 && w[ 0 ].equals( "caption" ) ) {
            String[] t = rest.split( "\\s*=\\s*", 2 )[ 0 ].split( "\\s+" );
            com.infodesire.v20.locale.Captions.getInstance().put( t[ 0 ], t[ 1 ], t[ 2 ], rest.split( "\\s*=\\s*", 2 )[ 1 ] );
        }
        else if ( pass == 1 && w[ 0 ].equals( "property" ) ) {
            String[] t = rest.split( "\\s*=\\s*", 2 );
            application.setSystemProperty( t[ 0 ], new Value( t[ 1 ] ) );
        }
        else if ( !Arrays.asList( "now", "template", "doc", "user", "login", "group", "component", "collection", "property", "caption" ).contains( w[ 0 ] ) ) {
            throw new IllegalArgumentException( "data file: unknown entry '" + line + "'" );
        }
    }

    /** Sets a field from its text form, read by the field's kind. */
    private void setField( Document document, String name, String text ) {
        DocumentField field = document.getField( name );
        if ( field == null ) {
            throw new IllegalArgumentException( document.getType() + " has no field " + name );
        }
        try {
            document.setValue( name, Value.parse( text, field.getType() ) );
        }
        catch ( RuntimeException ex ) {
            throw new IllegalArgumentException( document.getType() + "." + name + " = " + text + ": " + ex.getMessage(), ex );
        }
    }

    /** Runs one step (see the class comment). */
    public void step( String step ) throws Exception {
        String[] w = step.trim().split( "\\s+", 2 );
        String rest = w.length > 1 ? w[ 1 ] : "";
        String[] args = rest.length() == 0 ? new String[ 0 ] : rest.split( "\\s+" );
        switch ( w[ 0 ] ) {
            case "perform": {
                GeneralAction action = (GeneralAction) Class.forName( args[ 0 ] ).getDeclaredConstructor().newInstance();
                action.setApplication( application );
                action.perform( args.length > 1 ? document( args[ 1 ] ) : null );
                break;
            }
            case "set": {
                int eq = rest.indexOf( '=' );
                View view = lastView();
                String shown = view.toText();
                view.hostSetField( rest.substring( 0, eq ).trim(), rest.substring( eq + 1 ).trim() );
                changed( view, shown );
                break;
            }
            case "press": {
                View view = lastView();
                String shown = view.toText();
                view.hostPress( rest );
                changed( view, shown );
                break;
            }
            case "tick": {
                int eq = rest.indexOf( '=' );
                com.infodesire.v20.document.ValueList rows = lastView().getDocument().collectionValue( rest.substring( 0, eq ).trim() );
                for ( String row : rest.substring( eq + 1 ).split( "," ) ) {
                    rows.setSelected( Integer.parseInt( row.trim() ), true );
                }
                break;
            }
            case "create":
                current = application.create( rest );
                break;
            case "field": {
                int eq = rest.indexOf( '=' );
                setField( current, rest.substring( 0, eq ).trim(), rest.substring( eq + 1 ).trim() );
                break;
            }
            case "change": {
                Document document = rest.indexOf( '=' ) > rest.indexOf( ' ' ) && rest.indexOf( ' ' ) > 0
                        ? document( args[ 0 ] ) : current;
                String assignment = document == current ? rest : rest.substring( rest.indexOf( ' ' ) + 1 );
                int eq = assignment.indexOf( '=' );
                String name = assignment.substring( 0, eq ).trim();
                DocumentField field = document.getField( name );
                document.hostChangeField( name, Value.parse( assignment.substring( eq + 1 ).trim(),
                        field == null ? Value.STRING : field.getType() ) );
                current = document;
                break;
            }
            case "save":
                current = args.length == 0 ? current : args[ 0 ].equals( "view" ) ? lastView().getDocument() : document( args[ 0 ] );
                current.save( true );
                break;
            case "delete":
                application.deleteDocument( document( args[ 0 ] ) );
                break;
            case "command":
                current = document( args[ 0 ] );
                application.fireDocumentEvent( current, args[ 1 ] );
                break;
            case "timed":
                Server.getServer().getTimedActionManager().addTransientAction(
                        DocumentBasedPlannedAction.loadFrom( document( args[ 0 ] ) ) );
                break;
            case "chart": {
                DocumentTemplate template = application.getTemplate( ChartRegistry.getGroup( args[ 0 ] ) );
                if ( template == null ) {
                    throw new IllegalArgumentException( "chart " + args[ 0 ] + ": no template " + ChartRegistry.getGroup( args[ 0 ] ) );
                }
                Document parameters = template.createDocument();
                for ( int i = 1; i < args.length; i++ ) {
                    int eq = args[ i ].indexOf( '=' );
                    setField( parameters, args[ i ].substring( 0, eq ), args[ i ].substring( eq + 1 ) );
                }
                ChartRegistry.run( application, args[ 0 ], parameters );
                break;
            }
            case "new":
                lastNew = construct( Class.forName( args[ 0 ] ), Arrays.copyOfRange( args, 1, args.length ) );
                made.add( lastNew );
                break;
            case "show":
                if ( args.length > 0 ) {
                    application.show( document( args[ 0 ] ) );
                }
                else {
                    application.showView( (View) lastNew );
                }
                break;
            case "call": {
                int dot = args[ 0 ].lastIndexOf( '.' );
                Class<?> type = Class.forName( args[ 0 ].substring( 0, dot ) );
                String name = args[ 0 ].substring( dot + 1 );
                String[] values = Arrays.copyOfRange( args, 1, args.length );
                // overloads with typed parameters before those that take any text, in a fixed order
                List<Method> methods = new ArrayList<Method>( Arrays.asList( type.getMethods() ) );
                methods.sort( Comparator.comparingLong( ( Method m ) -> Arrays.stream( m.getParameterTypes() )
                        .filter( String.class::equals ).count() ).thenComparing( Method::toString ) );
                Exception failure = null;
                for ( Method method : methods ) {
                    if ( method.getName().equals( name ) && method.getParameterCount() == values.length ) {
                        Object target = Modifier.isStatic( method.getModifiers() ) ? null
                                : type.isInstance( lastNew ) ? lastNew
                                : type.isInstance( application ) ? application
                                : application.getComponentOfType( type ) != null ? application.getComponentOfType( type ) : made( type );
                        Object[] arguments;
                        try {
                            arguments = convert( method.getParameterTypes(), values );
                        }
                        catch ( Exception ex ) {
                            failure = ex;
                            continue;
                        }
                        if ( arguments == null ) {
                            continue;
                        }
                        Object result = invoke( method, target, arguments );
                        if ( result != null ) {
                            application.transcript( "info", name + ": " + ( result instanceof double[]
                                    ? Arrays.toString( (double[]) result )
                                    : result instanceof Document ? ( (Document) result ).debug() : result ) );
                        }
                        application.endTransaction();
                        return;
                    }
                }
                throw new IllegalArgumentException( "no method " + args[ 0 ] + " with " + values.length + " arguments"
                        + ( failure != null ? " that fits: " + failure.getMessage() : "" ), failure );
            }
            default:
                throw new IllegalArgumentException( "unknown step '" + step + "'" );
        }
        application.endTransaction();
    }

    /** Prints the view again if the step changed what it shows (as the user sees it then). */
    private void changed( View view, String shown ) {
        if ( !view.isClosed() && !view.toText().equals( shown ) ) {
            application.transcript( "view", "(now) " + view.toText() );
        }
    }

    private View lastView() {
        List<View> views = application.getShownViews();
        if ( views.isEmpty() ) {
            throw new IllegalStateException( "no view is shown" );
        }
        return views.get( views.size() - 1 );
    }

    private Document document( String link ) throws Exception {
        return application.getDocument( new DocumentLink( link ) );
    }

    /** Creates an object with the constructor whose parameters the arguments fit. */
    private Object construct( Class<?> type, String[] values ) throws Exception {
        for ( Constructor<?> constructor : type.getConstructors() ) {
            if ( constructor.getParameterCount() == values.length ) {
                Object[] arguments = convert( constructor.getParameterTypes(), values );
                if ( arguments != null ) {
                    try {
                        return constructor.newInstance( arguments );
                    }
                    catch ( InvocationTargetException ex ) {
                        throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
                    }
                }
            }
        }
        for ( Constructor<?> constructor : type.getConstructors() ) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if ( values.length == 0 && parameters.length == 1 && parameters[ 0 ].isInstance( application ) ) {
                return constructor.newInstance( application );
            }
        }
        throw new IllegalArgumentException( "no constructor of " + type.getName() + " for " + Arrays.toString( values ) );
    }

    private Object invoke( Method method, Object target, Object[] arguments ) throws Exception {
        try {
            return method.invoke( target, arguments );
        }
        catch ( InvocationTargetException ex ) {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }

    @SuppressWarnings( { "unchecked", "rawtypes" } )
    private static Object enumConstant( Class<?> type, String name ) {
        return Enum.valueOf( (Class) type, name );
    }

    /** The latest object a "new" step made that is of the type, or null. */
    private Object made( Class<?> type ) {
        for ( int i = made.size() - 1; i >= 0; i-- ) {
            if ( type.isInstance( made.get( i ) ) ) {
                return made.get( i );
            }
        }
        return null;
    }

    /** Converts the arguments to the parameter types; null if they don't fit. */
    private Object[] convert( Class<?>[] types, String[] values ) throws Exception {
        Object[] result = new Object[ types.length ];
        for ( int i = 0; i < types.length; i++ ) {
            Class<?> t = types[ i ];
            String v = values[ i ];
            if ( t.isInstance( application ) ) {
                result[ i ] = application;
            }
            else if ( v.equals( "null" ) && !t.isPrimitive() ) {
                result[ i ] = null;
            }
            else if ( View.class.isAssignableFrom( t ) ) {
                if ( !v.equals( "view" ) ) {
                    return null;
                }
                result[ i ] = lastView();
            }
            else if ( t == String.class ) {
                result[ i ] = v;
            }
            else if ( t == int.class || t == Integer.class ) {
                result[ i ] = Integer.valueOf( v );
            }
            else if ( t == double.class || t == Double.class ) {
                result[ i ] = Double.valueOf( v );
            }
            else if ( t == boolean.class || t == Boolean.class ) {
                result[ i ] = Boolean.valueOf( v );
            }
            else if ( t == File.class ) {
                result[ i ] = new File( v );
            }
            else if ( t == java.util.Date.class ) {
                result[ i ] = Value.parse( v, Value.DATE ).dateTimeValue().getTime();
            }
            else if ( t == com.infodesire.v20.util.DateTime.class ) {
                result[ i ] = Value.parse( v, Value.DATE ).dateTimeValue();
            }
            else if ( t == com.infodesire.v20.datastore.Datastore.class ) {
                result[ i ] = application.getDatastore( v );
            }
            else if ( t == com.infodesire.v20.document.ValueList.class ) {
                result[ i ] = Value.parse( v, Value.COLLECTION ).collectionValue();
            }
            else if ( t == DocumentLink.class ) {
                result[ i ] = new DocumentLink( v );
            }
            else if ( Document.class.isAssignableFrom( t ) ) {
                result[ i ] = v.equals( "current" ) ? current : document( v );
                if ( result[ i ] != null && !t.isInstance( result[ i ] ) ) {
                    return null;
                }
            }
            else if ( t == UserPreferences.class ) {
                result[ i ] = UserPreferences.getInstance( application );
            }
            else if ( t == com.infodesire.v20.util.TimedActionPlugins.class ) {
                result[ i ] = Server.getServer().getTimedActionManager().getTimedActions();
            }
            else if ( t == java.awt.event.ActionEvent.class ) {
                result[ i ] = new java.awt.event.ActionEvent( application, java.awt.event.ActionEvent.ACTION_PERFORMED, v );
            }
            else if ( application.getComponentOfType( t ) != null ) {
                result[ i ] = application.getComponentOfType( t );
            }
            else if ( t.isEnum() ) {
                result[ i ] = enumConstant( t, v );
            }
            else if ( made( t ) != null ) {
                result[ i ] = made( t );
            }
            else {
                return null;
            }
        }
        return result;
    }
}
