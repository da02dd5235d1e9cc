// Stand-in for the host framework (com.infodesire.v20): the source of a layout file (.rav) that builds a view.
package com.infodesire.v20.gui.rav;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A layout file (.rav) in its plainest text form, UTF-8, one component a line:
 * <pre>
 * # a comment
 * caption Text of the view's caption
 * label  Name  Caption text
 * field  Name
 * button Name  Caption text
 * space  Name
 * ?DEF field Name
 * </pre>
 * Each component line is a new row of the view, the component in the first column. A field shows
 * the document value "Name"; a button sends "actionEvent:Name" when pressed. A line starting with
 * "?DEF " is used only if DEF is among the definitions given to the view. A line "tab Name" puts
 * the following components on the tab "Name" ("tab" alone: no tab).
 * <p>
 * The file is looked up as a resource next to the given class, then as the class path resource
 * "/rav/&lt;file name&gt;", then as a file path.
 */
public class RavFileSource {

	private Class<?> base;
	private String path;

	public RavFileSource( Class<?> base, String path ) {
		this.base = base;
		this.path = path;
	}

	/**
	 * A layout looked up by its file name only.
	 */
	public RavFileSource( String path ) {
		this( RavFileSource.class, path );
	}

	public String getPath() {
		return path;
	}

	/**
	 * The lines of the layout file.
	 */
	public List<String> readLines() throws IOException {
		InputStream in = open();
		List<String> lines = new ArrayList<String>();
		try ( BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8 ) ) ) {
			String line;
			while ( ( line = reader.readLine() ) != null ) {
				lines.add( line );
			}
		}
		return lines;
	}

	private InputStream open() throws IOException {
		InputStream in = base.getResourceAsStream( path );
		if ( in == null ) {
			String name = new File( path ).getName();
			in = RavFileSource.class.getResourceAsStream( "/rav/" + name );
		}
		if ( in == null ) {
			File file = new File( path );
			if ( !file.isFile() ) {
				throw new FileNotFoundException( "Layout file not found: " + path );
			}
			in = new FileInputStream( file );
		}
		return in;
	}

	@Override
	public String toString() {
		return path;
	}
}
