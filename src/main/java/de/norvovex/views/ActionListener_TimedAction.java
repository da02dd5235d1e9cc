/*
 * Drives the timed action view. When the view is built, the listener fills the selectable query
 * list, creates the plugin collections, sets the available actions for the chosen document type,
 * and narrows the Option list through loadOptions. setConfiguration opens an existing
 * configuration document or creates one from the DocumentType and Option. performNow queues a
 * saved timed action as a transient action right away. All plugin access goes through the server's
 * shared TimedActionManager.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.ajax.Severity;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Server;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.DocumentFinder;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.base.ValueListImpl;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.Phrase;
import com.infodesire.v20.parser.query.ParseException;
import com.infodesire.v20.report.Reporting;
import com.infodesire.v20.timedaction.TimedActionManager;
import com.infodesire.v20.timedaction.impl.DocumentBasedPlannedAction;
import com.infodesire.v20.util.TimedActionPlugins;

import java.awt.event.ActionEvent;
import java.util.Map;

public class ActionListener_TimedAction extends DefaultViewActionListener implements Reporting {

	public void setConfiguration( ActionEvent actionEvent, View view ) throws Exception {

		Document document = view.getDocument();
		Application application = document.getApplication();
		TimedActionPlugins plugins = Server.getServer().getTimedActionManager().getTimedActions();

		// The configuration may be absent or null, and both cases lead to a new configuration
		// document.
		Value configLinkValue = document.getValue( "Configuration" );

		Document config = null;

		if ( configLinkValue == null || configLinkValue.isNull() ) {
			// We don't have a configuration document already set: create a new
			// one...
			config = plugins.createConfigurationDocument( 
					application, 
					document.stringValue( "DocumentType" ), 
					document.stringValue( "Option" ) );
		}
		else {
			// We already have a configuration document: show it..
			DocumentLink configLink = configLinkValue.documentLinkValue();
			// Access and datastore errors are swallowed, which leaves config null and resets the
			// field below.
			try {
				config = application.getDocument( configLink );
			}
			catch ( AccessException ex ) {}
			catch ( DatastoreException ex ) {}
		}				

		if ( config != null ) {
			// The configuration view is built from the timed action and its configuration, and no
			// reference to it is kept here.
			new TimedActionConfigurationView( document, config );
		}
		else {
			// The configuration for the selected plugin is not implemented...
			document.setValue( "Configuration", new Value( (byte)8 ) );
		}

		view.redisplay();

	}

	public void onInit( ActionEvent actionEvent, View view ) throws Exception {

		updateAvailableActions( view );

	}

	public void afterCreate( ActionEvent actionEvent, View view )
	throws Exception {

		updateAvailableActions( view );

	}

	public void afterViewCreation( ActionEvent actionEvent, View view )
	throws Exception {

		// The plugin collections are created before the available actions are set and before
		// loadOptions reads the TimedAction collection.
		TimedActionPlugins plugins = Server.getServer().getTimedActionManager().getTimedActions();
		plugins.createCollections( view.getApplication() );

		updateAvailableActions( view );	
		loadOptions( view );

	}

	private void updateAvailableActions( View view ) {

		Document document = view.getDocument();
		Application application = document.getApplication();
		TimedActionPlugins plugins = Server.getServer().getTimedActionManager().getTimedActions();

		// The available actions depend only on DocumentType, so this runs again on init, after
		// create and after the options are reset.
		plugins.setAvailableActions( application, document.stringValue( "DocumentType" ) );

		view.redisplay();

	}

	public void performNow( ActionEvent actionEvent, View view ) throws Exception {
		Document document = view.getDocument();
		Application application = document.getApplication();
		TimedActionManager timedActionManager = Server.getServer().getTimedActionManager();

		// A state of 0 is taken as unsaved, as the dialog says, because the planned action is
		// loaded from the stored document.
		if ( document.getState() == 0 ) {
			view.showDialog( new ViewDialog( 
					(byte)1, 
					application.getCaption( "System", "Please save the Document before performing Actions with it" ), 
					null ) );
			return;
		}
		// The action is added as transient and runs outside its normal schedule.
		timedActionManager.addTransientAction( DocumentBasedPlannedAction.loadFrom( document ) );
		application.bubble( Severity.Info, Phrase.wasStarted( Loc.name( "TimedAction" ) ) );
		view.redisplay();

	}

	public void reDisplayOptions( ActionEvent actionEvent, View view )
	throws Exception {

		Document document = view.getDocument();

		// Option is cleared before the available actions are recomputed, so afterwards no option
		// is selected.
		document.getValue( "Option" ).setValue( (Value)null );
		updateAvailableActions( view );

	}

	public void beforeViewCreation( ActionEvent actionEvent, View view ) {
		{
			Application application = view.getApplication();
			// SelectableProfiQueries is rebuilt from scratch on each view creation: it is cleared
			// first, then refilled in Name order.
			ValueList selectableQueries = application.getCollectionManager()
					.getCollection( "SelectableProfiQueries" );
			Query query = new Query();
			query.setType( "IDQLQuery" );
			query.ascend( "Name" );
			CollectionDocument allQueries = application.getDatastore( "Settings" )
					.query( query );
			selectableQueries.clear();
			Map<String, String> defaultInputs = application
					.createQueryDefaultInputs();
			for(int i = 0; i < allQueries.getDocumentCount(); i++) {
				Document queryDocument = allQueries.getDocument( i );
				String queryName = queryDocument.stringValue( "Name" );
				try {
					DocumentFinder idqlQuery = Query.createFromIDQL( queryDocument );
					// Queries for which hasUserInputs2 reports true with the default inputs are
					// left out, because they can't run unattended.
					if ( idqlQuery.hasUserInputs2( defaultInputs ) )
						continue;
				}
				catch ( ParseException e ) {
					// Queries that fail to parse are skipped quietly instead of breaking the view.
					continue;
				}
				selectableQueries.add( new Value( queryName ) );
			}
		}

	}


	public void loadOptions( View view ) {

		Document document = view.getDocument();
		Application application = document.getApplication();

		ValueList plugins = application.getCollectionManager().getCollection( "TimedAction" );

		ValueList pluginsNew = new ValueListImpl( application );
		// Null entries and the three named plugins are dropped, and every other entry is copied in
		// its original order into a new list.
		for ( int i = 0; i < plugins.size(); i++ ) {
			Value entry = plugins.get( i );
			if ( entry != null && ! entry.isNull() ) {
				String plugin = entry.stringValue();
				if ( plugin.equals( "Job Activated" ) ) {
					continue;
				}
				if ( plugin.equals( "Project Closed" ) ) {
					continue;
				}
				if ( plugin.equals( "New Project Team Member" ) ) {
					continue;
				}
				pluginsNew.add( entry, (byte)1 );
			}
		}
		String collectionName = "TimedActionNew";
		// The filtered list is published under its own name, so the shared TimedAction collection
		// itself stays unchanged.
		application.getCollectionManager().setCollection( collectionName, pluginsNew );

		// The new collection is set both as the document's field property and on the field
		// component, so the stored setting and the visible list match.
		document.setProperty( "Option", "Collection", new Value( "TimedActionNew" ) );
		( (FieldComponent)view.get( "Option" ) ).setCollection( collectionName );

		// Only a document that has already been stored is reloaded, and reload failures are
		// ignored.
		if ( document.getState() != 0 ) {
			try {
				document.reload();
			}
			catch ( DatastoreException exc ) {}
		}

		view.redisplay();

	}

}
