// Stand-in for the host framework (com.infodesire.v20): collects the documents a chart's parameters select, by document type.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chart's parameter document selects documents through link values and collections of
 * links. getSourceData resolves them and groups them by document type ("Project", "Employee",
 * ...); a type that nothing selects is absent from the map.
 * <p>
 * The configuration file, if it exists, names the parameter fields to read, each as an attribute
 * name="Field" (for example &lt;field name="Projects"/&gt;); without a file every parameter field is
 * read. The filter object is the chart's own filter, kept for the chart.
 */
public class ChartInputDataFilter {

	private static final Pattern NAME = Pattern.compile( "name\\s*=\\s*\"([^\"]+)\"" );

	private final Application application;
	private final Object filter;
	private final String configFile;

	public ChartInputDataFilter( Application application, Object filter, String configFile ) {
		this.application = application;
		this.filter = filter;
		this.configFile = configFile;
	}

	public Object getFilter() {
		return filter;
	}

	public Map<String, CollectionDocument> getSourceData( Document parameters ) {
		Set<String> fields = configuredFields();
		Map<String, CollectionDocument> data = new LinkedHashMap<String, CollectionDocument>();
		for ( int i = 0; i < parameters.size(); i++ ) {
			String name = parameters.getName( i );
			if ( fields != null && !fields.contains( name ) ) {
				continue;
			}
			Value value = parameters.getValue( name );
			if ( value == null || value.isNull() ) {
				continue;
			}
			if ( value.getType() == 8 ) {
				add( data, value.documentLinkValue() );
			} else if ( value.getType() == 7 ) {
				ValueList list = value.collectionValue();
				for ( int j = 0; j < list.size(); j++ ) {
					Value entry = list.get( j );
					if ( entry != null && !entry.isNull() && entry.getType() == 8 ) {
						add( data, entry.documentLinkValue() );
					}
				}
			}
		}
		return data;
	}

	private void add( Map<String, CollectionDocument> data, DocumentLink link ) {
		Document document = link.checkDocument();
		if ( document == null ) {
			return;
		}
		CollectionDocument documents = data.get( document.getType() );
		if ( documents == null ) {
			documents = new CollectionDocument( application );
			data.put( document.getType(), documents );
		}
		documents.addDocument( document );
	}

	/**
	 * The field names of the configuration file, or null without a readable file.
	 */
	private Set<String> configuredFields() {
		if ( configFile == null ) {
			return null;
		}
		File file = new File( configFile );
		if ( !file.isFile() ) {
			return null;
		}
		try {
			String text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 );
			Set<String> fields = new LinkedHashSet<String>();
			Matcher matcher = NAME.matcher( text );
			while ( matcher.find() ) {
				fields.add( matcher.group( 1 ) );
			}
			return fields;
		} catch ( IOException ex ) {
			application.log( ex );
			return null;
		}
	}
}
