// Stand-in for the host framework (com.infodesire.v20): a view, the window a user sees; keeps its components and document, and prints what it shows as text.
package com.infodesire.v20.gui;

import com.infodesire.v20.action.Callbacks;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.gui5.Gui5Ref;
import com.infodesire.v20.gui.gui5.UidRef;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.ContainerComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.HtmlComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.gui.view.TableComponent;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.log.gui.LogView;
import com.infodesire.v20.log.gui.SimpleLogView;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view holds a document and a list of components placed in a grid. Labels and buttons carry a
 * caption, fields show the document value of their name, and buttons carry the action command
 * that a press sends to the view's listener. Messages, dialogs and logs the view shows go into
 * the application's transcript.
 */
public class View {

	protected static final String ACTION_PREFIX = "actionEvent:";

	protected Application application;
	protected Document document;
	protected ExtendedActionListener actionListener;
	/** The view's tabs, if it has any (set by the subclass that lays them out). */
	protected com.infodesire.v20.gui.tabs.Tabs tabs;

	private final List<ViewComponent> components = new ArrayList<ViewComponent>();
	private String name;
	private String caption;
	private int componentSpacing;
	private Gui5Ref ref;
	private UidRef uidRef;
	private Object data;
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	private ViewDialog pendingDialog;
	private LogView logView;
	private boolean warnUnsavedData = true;
	private boolean closed;
	private int displayCount;

	/**
	 * A view starts with an empty document of its own, which a subclass may use or replace.
	 */
	public View( Application application ) {
		this.application = application;
		this.document = application == null ? null : new Document( application );
	}

	public View( Application application, Gui5Ref ref ) {
		this( application );
		this.ref = ref;
	}

	public View( Application application, UidRef uidRef ) {
		this( application );
		this.uidRef = uidRef;
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * The application of the user working with the view; the same application here.
	 */
	public Application getUserApplication() {
		return application;
	}

	/**
	 * The view's document; an empty one is made on first use.
	 */
	public Document getDocument() {
		return getDocument( true );
	}

	public Document getDocument( boolean create ) {
		if ( document == null && create ) {
			document = new Document( application );
		}
		return document;
	}

	public void setDocument( Document document ) {
		this.document = document;
	}

	public ExtendedActionListener getActionListener() {
		return actionListener;
	}

	public void setActionListener( ExtendedActionListener actionListener ) {
		this.actionListener = actionListener;
	}

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption( String caption ) {
		this.caption = caption;
	}

	public void setComponentSpacing( int componentSpacing ) {
		this.componentSpacing = componentSpacing;
	}

	public int getComponentSpacing() {
		return componentSpacing;
	}

	public Gui5Ref getRef() {
		if ( ref == null ) {
			ref = new Gui5Ref( getClass().getSimpleName(), createUidRef().getEntity() );
		}
		return ref;
	}

	public void setRef( Gui5Ref ref ) {
		this.ref = ref;
	}

	/**
	 * The unique reference of this view, made once.
	 */
	public UidRef createUidRef() {
		if ( uidRef == null ) {
			uidRef = new UidRef();
		}
		return uidRef;
	}

	// ---------------------------------------------------------------- components

	/**
	 * Removes every component.
	 */
	public void clear() {
		components.clear();
	}

	/**
	 * Creates a component of the given kind and places it in the view.
	 */
	public ViewComponent createViewComponent( byte kind, String name, int x, int y, int width, int height ) {
		return createViewComponent( kind, name, x, y, width, height, null );
	}

	public ViewComponent createViewComponent( byte kind, String name, int x, int y, int width, int height, String tab ) {
		ViewComponent component = newComponent( kind, name, new Geometry( width, height, x, y ), tab );
		install( component );
		return component;
	}

	/**
	 * Makes the component class that fits the kind.
	 */
	protected ViewComponent newComponent( byte kind, String name, Geometry geometry, String tab ) {
		switch ( kind ) {
			case 1 :
				return new LabelComponent( this, kind, name, geometry, tab );
			case 2 :
				return new ButtonComponent( this, kind, name, geometry, tab );
			case 3 :
				return new FieldComponent( this, kind, name, geometry, tab );
			case 4 :
				return new ParentComponent( this, kind, name, geometry, tab );
			case 11 :
				return new ContainerComponent( this, kind, name, geometry, tab );
			case 12 :
				return new TableComponent( this, kind, name, geometry, tab );
			case 14 :
				return new HtmlComponent( this, kind, name, geometry, tab );
			default :
				return new ViewComponent( this, kind, name, geometry, tab );
		}
	}

	/**
	 * Adds the component to the view; installing it again replaces nothing and adds nothing.
	 */
	public void install( ViewComponent component ) {
		if ( component != null && !components.contains( component ) ) {
			components.add( component );
		}
	}

	public List<ViewComponent> getComponents() {
		return components;
	}

	/**
	 * The first component with the given name, or null.
	 */
	public ViewComponent get( String name ) {
		for ( ViewComponent component : components ) {
			if ( component.getName() != null && component.getName().equals( name ) ) {
				return component;
			}
		}
		return null;
	}

	/**
	 * The component with the given name on the given tab (any tab when tab is null).
	 */
	public ViewComponent getFromTab( String tab, String name ) {
		for ( ViewComponent component : components ) {
			if ( component.getName() != null && component.getName().equals( name ) ) {
				if ( tab == null || tab.equals( component.getTab() ) ) {
					return component;
				}
			}
		}
		return null;
	}

	/**
	 * A label; the caption is a text or a localized string, which is translated.
	 */
	public ViewComponent addLabel( Geometry geometry, Object caption ) {
		return addLabel( geometry, textOf( caption ), null );
	}

	public ViewComponent addLabel( Geometry geometry, String caption, String tab ) {
		LabelComponent label = new LabelComponent( this, (byte) 1, "Label_" + components.size(), geometry, tab );
		label.setCaption( caption );
		install( label );
		return label;
	}

	/**
	 * A field for the document value of the given name.
	 */
	public ViewComponent addField( Geometry geometry, String name ) {
		return addField( geometry, name, null );
	}

	public ViewComponent addField( Geometry geometry, String name, String tab ) {
		FieldComponent field = new FieldComponent( this, (byte) 3, name, geometry, tab );
		install( field );
		return field;
	}

	/**
	 * A button with caption, image and tooltip that sends the command when pressed.
	 */
	public ViewComponent addButton( Geometry geometry, String caption, String image, String toolTip, String command ) {
		return addButton( geometry, caption, image, toolTip, command, null );
	}

	public ViewComponent addButton( Geometry geometry, String caption, String image, String toolTip, String command, String tab ) {
		ButtonComponent button = new ButtonComponent( this, (byte) 2, "Button_" + components.size(), geometry, tab );
		button.setCaption( caption );
		button.setImage( image );
		button.setToolTip( toolTip );
		button.setOnAction( command );
		install( button );
		return button;
	}

	public ViewComponent addSpace( Geometry geometry ) {
		return addSpace( geometry, null );
	}

	public ViewComponent addSpace( Geometry geometry, String tab ) {
		ViewComponent space = new ViewComponent( this, (byte) 13, "Space_" + components.size(), geometry, tab );
		install( space );
		return space;
	}

	/**
	 * A table; components added with its name as tab sit in it.
	 */
	public ViewComponent addTable( String name, Geometry geometry ) {
		TableComponent table = new TableComponent( this, (byte) 12, name, geometry, null );
		install( table );
		return table;
	}

	/**
	 * Lays the view out as the standard form of its document: one row per visible value, its
	 * caption as label and the value as field. Mode 0 is the plain form; with toolbar the buttons
	 * "Save" and "Close" come last; readOnly disables the fields.
	 */
	public void install( byte mode, boolean toolbar, boolean readOnly ) {
		clear();
		Document doc = getDocument();
		int row = 0;
		for ( int i = 0; i < doc.size(); i++ ) {
			String field = doc.getName( i );
			Value visible = doc.getProperty( field, "Visible" );
			if ( visible != null && !visible.isNull() && !visible.booleanValue() ) {
				continue;
			}
			LabelComponent label = (LabelComponent) createViewComponent( (byte) 1, "Label_" + field, 0, row, 1, 1 );
			label.setCaption( doc.getCaption( field ) );
			ViewComponent component = createViewComponent( (byte) 3, field, 1, row, 1, 1 );
			component.setEnabled( !readOnly );
			row++;
		}
		if ( toolbar ) {
			ButtonComponent save = (ButtonComponent) createViewComponent( (byte) 2, "Save", 0, row, 1, 1 );
			save.setCaption( application.getCaption( "Application", "Save" ) );
			save.setOnAction( "actionEvent:Save" );
			ButtonComponent close = (ButtonComponent) createViewComponent( (byte) 2, "Close", 1, row, 1, 1 );
			close.setCaption( application.getCaption( "Application", "Close" ) );
			close.setOnAction( "actionEvent:Close" );
		}
	}

	/**
	 * Drops the column configuration of a list field, so that it is built again from the
	 * document's "ColumnConfig" property.
	 */
	public void reloadColumnConfiguration( String field ) {
		ViewComponent component = get( field );
		if ( component instanceof FieldComponent ) {
			( (FieldComponent) component ).setColumnConfig( null );
		}
	}

	/**
	 * Sets a value of the view's document.
	 */
	public void setFieldValue( String field, Value value ) {
		getDocument().setValue( field, value );
	}

	// ---------------------------------------------------------------- data

	public void putData( String key, Object value ) {
		dataMap.put( key, value );
	}

	public Object getData( String key ) {
		return dataMap.get( key );
	}

	public void setData( Object data ) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	// ---------------------------------------------------------------- display

	/**
	 * Shows the view again with its current components and values.
	 */
	public void redisplay() {
		redisplay( false );
	}

	public void redisplay( boolean full ) {
		redisplay( full, false );
	}

	/**
	 * Shows the view again; full rebuilds every component, keepPosition keeps the user's place.
	 */
	public void redisplay( boolean full, boolean keepPosition ) {
		displayCount++;
	}

	/**
	 * How often the view was displayed again.
	 */
	public int getDisplayCount() {
		return displayCount;
	}

	public void setWarnUnsavedData( boolean warnUnsavedData ) {
		this.warnUnsavedData = warnUnsavedData;
	}

	public boolean getWarnUnsavedData() {
		return warnUnsavedData;
	}

	/**
	 * True if the view's document has changes that need saving (and the view warns of them).
	 */
	public boolean hasUnsavedData( boolean ask ) {
		if ( !warnUnsavedData || document == null ) {
			return false;
		}
		return document.getChangeState().needSave();
	}

	public boolean hasUnsavedData() {
		return hasUnsavedData( false );
	}

	/**
	 * Closes the view through the application.
	 */
	public void close() {
		if ( !closed ) {
			closed = true;
			application.close( this );
		}
	}

	public boolean isClosed() {
		return closed;
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Shows a dialog over the view. A question waits for the answer (see hostPress).
	 */
	public void showDialog( ViewDialog dialog ) {
		if ( dialog.isQuestion() ) {
			pendingDialog = dialog;
		}
		application.transcript( dialog.getTranscriptKind(), dialog.toText() );
	}

	/**
	 * The question shown and not answered yet, or null.
	 */
	public ViewDialog getPendingDialog() {
		return pendingDialog;
	}

	public void showMessage( Object message ) {
		application.transcript( "info", textOf( message ) );
	}

	public void showInfo( Object message ) {
		application.transcript( "info", textOf( message ) );
	}

	public void showWarning( Object message ) {
		application.transcript( "warning", textOf( message ) );
	}

	public void showError( Object message ) {
		application.transcript( "error", textOf( message ) );
	}

	public void showError( String category, String message ) {
		application.transcript( "error", application.getCaption( category, message ) );
	}

	/**
	 * Shows the log in a log view of this view.
	 */
	public void showLog( MemoryLog log, boolean showAll ) {
		showLog( log, showAll, false );
	}

	public void showLog( MemoryLog log, boolean showAll, boolean append ) {
		if ( log == null ) {
			return;
		}
		logView = new SimpleLogView( application, log, showAll );
		application.transcript( "log", log.toString( application ) );
	}

	/**
	 * The log view opened by showLog, or null.
	 */
	public LogView getLogView() {
		return logView;
	}

	/**
	 * The text of a caption, a localized string or a phrase; objects that can be translated with
	 * the application (a toString(Application) method) are.
	 */
	protected String textOf( Object message ) {
		return text( application, message );
	}

	/**
	 * The text of a caption, a localized string or a phrase in the application.
	 */
	public static String text( Application application, Object message ) {
		if ( message == null ) {
			return "";
		}
		if ( message instanceof String ) {
			return (String) message;
		}
		try {
			Method method = message.getClass().getMethod( "toString", Application.class );
			return String.valueOf( method.invoke( message, application ) );
		} catch ( Exception ex ) {
			return message.toString();
		}
	}

	// ---------------------------------------------------------------- host side

	/**
	 * The view as text: caption, then one line per component (name, kind, value, caption).
	 */
	public String toText() {
		StringBuilder sb = new StringBuilder();
		sb.append( "View " ).append( getClass().getSimpleName() );
		if ( caption != null ) {
			sb.append( " \"" ).append( caption ).append( "\"" );
		}
		if ( document != null && document.getType() != null && document.getType().length() > 0 ) {
			sb.append( " document=" ).append( document.getType() );
		}
		for ( ViewComponent component : components ) {
			sb.append( "\n  " ).append( component.toText() );
		}
		if ( pendingDialog != null ) {
			sb.append( "\n  " ).append( pendingDialog.toText() );
		}
		return sb.toString();
	}

	/**
	 * Sets a field from text, as a user's input does, and sends the field's confirm command: the
	 * document's "OnConfirm" property of the field if set, else "OnConfirm_&lt;name&gt;".
	 */
	public void hostSetField( String name, String text ) throws Exception {
		Document doc = getDocument();
		// "Grid/i/Field": the field of row i of a grid field, as the user types it into the cell
		String[] cell = name.split( "/", 3 );
		if ( cell.length == 3 ) {
			Value row = doc.collectionValue( cell[ 0 ] ).get( Integer.parseInt( cell[ 1 ] ) );
			( (com.infodesire.v20.gui.gui5.views.NewDocumentLink) row ).getRow().setValue( cell[ 2 ], text );
			return;
		}
		// a list whose entries are offered: naming some of them ticks them (a multi-select list)
		Value current = doc.hasValue( name ) ? doc.getValue( name ) : null;
		if ( current != null && current.getType() == Value.COLLECTION && !current.isNull() && current.collectionValue().size() > 0 ) {
			ValueList list = current.collectionValue();
			ValueList chosen = Value.parse( text, Value.COLLECTION ).collectionValue();
			boolean offered = chosen.size() > 0;
			for ( int i = 0; i < chosen.size(); i++ ) {
				offered = offered && list.getIndex( chosen.get( i ) ) >= 0;
			}
			if ( offered ) {
				for ( int i = 0; i < list.size(); i++ ) {
					list.setSelected( i, chosen.getIndex( list.get( i ) ) >= 0 );
				}
				return;
			}
		}
		doc.setValue( name, text );
		String command = "OnConfirm_" + name;
		if ( doc.hasValue( name ) ) {
			Value onConfirm = doc.getProperty( name, "OnConfirm" );
			if ( onConfirm != null && !onConfirm.isNull() ) {
				command = onConfirm.stringValue();
			}
		}
		send( command );
	}

	/**
	 * Presses a button, found by name, caption or command, or answers the shown question by one of
	 * its captions or options. The button's action command goes to the view's listener.
	 */
	public void hostPress( String nameOrCommand ) throws Exception {
		if ( pendingDialog != null ) {
			int answer = pendingDialog.indexOf( nameOrCommand );
			if ( answer >= 0 ) {
				ViewDialog dialog = pendingDialog;
				pendingDialog = null;
				application.transcript( "action", "answer " + dialog.getCaption( answer ) );
				send( dialog.getAnswerCommand( answer ) );
				return;
			}
		}
		for ( ViewComponent component : components ) {
			String command = component.getActionCommand();
			if ( command == null ) {
				continue;
			}
			if ( nameOrCommand.equals( component.getName() )
					|| nameOrCommand.equals( component.getCaption() )
					|| nameOrCommand.equals( command )
					|| nameOrCommand.equals( stripPrefix( command ) ) ) {
				application.transcript( "action", "press " + component.getName() );
				send( command );
				return;
			}
		}
		// A command that no button carries is sent as it is, as a link or menu of the view does.
		application.transcript( "action", "command " + nameOrCommand );
		send( nameOrCommand );
	}

	/**
	 * Sends an action command ("actionEvent:Name" or "Name") to the view's listener with this
	 * view as source. An empty command does nothing.
	 */
	public void send( String command ) throws Exception {
		if ( command == null ) {
			return;
		}
		command = stripPrefix( command );
		if ( command.length() == 0 ) {
			return;
		}
		// A command made by Callbacks.format runs its callback.
		if ( Callbacks.run( this, command ) ) {
			return;
		}
		ExtendedActionListener listener = getActionListener();
		if ( listener != null ) {
			listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, command ) );
		}
	}

	protected static String stripPrefix( String command ) {
		if ( command.startsWith( ACTION_PREFIX ) ) {
			return command.substring( ACTION_PREFIX.length() );
		}
		return command;
	}

	@Override
	public String toString() {
		return toText();
	}
}
