// Stand-in for the host framework (com.infodesire.v20): a view built from a layout file (.rav).
package com.infodesire.v20.gui.rav;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads its layout file (see RavFileSource for the form) and places one component a row.
 */
public class RavBasedView extends View {

	/**
	 * The definitions that switch "?DEF" lines of the layout on.
	 */
	protected Set<String> definitions = new HashSet<String>();

	private RavFileSource source;

	public RavBasedView( Application application, RavFileSource source ) {
		super( application );
		this.source = source;
	}

	public RavFileSource getSource() {
		return source;
	}

	/**
	 * Builds the view from the layout and shows it. A layout that cannot be read is logged and
	 * leaves the view empty.
	 */
	public void runRav() {
		try {
			build( this, source.readLines(), definitions );
		} catch ( IOException ex ) {
			application.log( ex );
		}
		application.showView( this );
	}

	/**
	 * Places the components of the layout lines in the view, from the view's current last row on.
	 */
	public static void build( View view, List<String> lines, Set<String> definitions ) {
		int row = 0;
		for ( int i = 0; i < view.getComponents().size(); i++ ) {
			row = Math.max( row, view.getComponents().get( i ).getGeometry().getY() + 1 );
		}
		String tab = null;
		for ( String line : lines ) {
			line = line.trim();
			if ( line.length() == 0 || line.startsWith( "#" ) ) {
				continue;
			}
			if ( line.startsWith( "?" ) ) {
				int space = line.indexOf( ' ' );
				if ( space < 0 ) {
					continue;
				}
				String definition = line.substring( 1, space );
				if ( definitions == null || !definitions.contains( definition ) ) {
					continue;
				}
				line = line.substring( space + 1 ).trim();
			}
			String[] parts = line.split( "\\s+", 3 );
			String kind = parts[ 0 ];
			String name = parts.length > 1 ? parts[ 1 ] : null;
			String caption = parts.length > 2 ? parts[ 2 ] : null;
			if ( kind.equals( "caption" ) ) {
				view.setCaption( line.substring( "caption".length() ).trim() );
			} else if ( kind.equals( "tab" ) ) {
				tab = name;
			} else if ( kind.equals( "label" ) ) {
				LabelComponent label = (LabelComponent) view.createViewComponent( (byte) 1, name, 0, row++, 1, 1, tab );
				label.setCaption( caption != null ? caption : name );
			} else if ( kind.equals( "field" ) ) {
				view.createViewComponent( (byte) 3, name, 0, row++, 1, 1, tab );
			} else if ( kind.equals( "button" ) ) {
				ButtonComponent button = (ButtonComponent) view.createViewComponent( (byte) 2, name, 0, row++, 1, 1, tab );
				button.setCaption( caption != null ? caption : name );
				button.setOnAction( "actionEvent:" + name );
			} else if ( kind.equals( "space" ) ) {
				view.createViewComponent( (byte) 13, name, 0, row++, 1, 1, tab );
			} else {
				throw new IllegalArgumentException( "Unknown component kind '" + kind + "' in layout line: " + line );
			}
		}
	}
}
