// Stand-in for the host framework (com.infodesire.v20): the registry of charts by name; runs a chart by its name with a parameter document.
package com.infodesire.v20.chart;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A chart class has a constructor (Application) or none, and a method
 * boolean evaluate(Document parameters, ChartResult result). A chart registers itself from its
 * registerChart() method; register(Class) creates one with the no-argument constructor and calls
 * it.
 */
public class ChartRegistry {

	private static final Map<String, Class<?>> charts = new LinkedHashMap<String, Class<?>>();
	private static final Map<String, String> groups = new LinkedHashMap<String, String>();
	private static final Map<Object, Document> running = Collections.synchronizedMap( new IdentityHashMap<Object, Document>() );

	public static synchronized void registerChart( String group, String name, Class<?> chartClass ) {
		charts.put( name, chartClass );
		groups.put( name, group );
	}

	/**
	 * Lets the chart class register itself (its registerChart method).
	 */
	public static void register( Class<?> chartClass ) throws Exception {
		Object chart = chartClass.getConstructor().newInstance();
		Method method = chartClass.getMethod( "registerChart" );
		method.invoke( chart );
	}

	public static synchronized Class<?> getChartClass( String name ) {
		return charts.get( name );
	}

	public static synchronized String getGroup( String name ) {
		return groups.get( name );
	}

	public static synchronized List<String> getNames() {
		return new ArrayList<String>( charts.keySet() );
	}

	/**
	 * The name the chart class is registered under, or null.
	 */
	public static synchronized String getRegisteredName( Class<?> chartClass ) {
		for ( Map.Entry<String, Class<?>> entry : charts.entrySet() ) {
			if ( entry.getValue().equals( chartClass ) ) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * The parameters the chart runs with (during run), or null.
	 */
	public static Document getParameters( Object chart ) {
		return running.get( chart );
	}

	/**
	 * Runs the chart registered under the name with the parameters and returns its result. The
	 * files go to the transcript as they are written; an invalid result's message goes there as
	 * an error.
	 */
	public static ChartResult run( Application application, String name, Document parameters ) throws Exception {
		Class<?> chartClass = getChartClass( name );
		if ( chartClass == null ) {
			throw new IllegalArgumentException( "No chart registered under '" + name + "'" );
		}
		Object chart = create( chartClass, application );
		ChartResult result = new ChartResult();
		Method evaluate = chartClass.getMethod( "evaluate", Document.class, ChartResult.class );
		running.put( chart, parameters );
		Object ok;
		try {
			ok = evaluate.invoke( chart, parameters, result );
		} catch ( InvocationTargetException ex ) {
			Throwable cause = ex.getCause();
			throw cause instanceof Exception ? (Exception) cause : ex;
		} finally {
			running.remove( chart );
		}
		if ( Boolean.FALSE.equals( ok ) || !result.isValid() ) {
			result.setValid( false );
		}
		if ( !result.isValid() ) {
			application.transcript( "error", "Chart " + name + ": "
					+ ( result.getErrorMessage() == null ? "not valid" : View.text( application, result.getErrorMessage() ) ) );
		} else {
			StringBuilder sb = new StringBuilder( "Chart " + name + ":" );
			for ( File file : result.getFiles() ) {
				sb.append( ' ' ).append( file.getPath() );
			}
			application.transcript( "info", sb.toString() );
		}
		return result;
	}

	private static Object create( Class<?> chartClass, Application application ) throws Exception {
		for ( Constructor<?> constructor : chartClass.getConstructors() ) {
			Class<?>[] types = constructor.getParameterTypes();
			if ( types.length == 1 && types[ 0 ].isInstance( application ) ) {
				return constructor.newInstance( application );
			}
		}
		return chartClass.getConstructor().newInstance();
	}
}
