// Stand-in for the host framework (com.infodesire.v20): dispatches an action command to the public method of its target named after it.
package com.infodesire.v20.util;

import com.infodesire.v20.application.ExtendedActionListener;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Routes an action command to a public method of the target, with the first letter of the
 * command lower-cased and an "actionEvent:" prefix dropped:
 * <ul>
 * <li>"Save" calls save(ActionEvent, S), where S fits the event's source (a View, a Document);</li>
 * <li>"OnConfirm_Customer" calls onConfirm_Customer(ActionEvent, S);</li>
 * <li>if there is no such method, "Download_FeeTable" calls download(ActionEvent, S, "FeeTable"),
 * the part after the first underscore being the argument.</li>
 * </ul>
 * A command that fits no method is ignored.
 */
public class ActionListenerHelper implements ExtendedActionListener, Serializable {

	private static final long serialVersionUID = 1L;

	private Object target;

	/**
	 * A helper whose target is itself (for subclasses that hold the handler methods).
	 */
	public ActionListenerHelper() {
		this.target = this;
	}

	public ActionListenerHelper( Object target ) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	public void actionPerformed( ActionEvent e ) throws Exception {
		handle( e );
	}

	/**
	 * Calls the target's method for the event's command.
	 */
	public void handle( ActionEvent e ) throws Exception {
		dispatch( target, e );
	}

	/**
	 * Calls the method of the target named after the event's command. Returns true if a method
	 * was found; its result is handed back through {@link #invoke}.
	 */
	public static boolean dispatch( Object target, ActionEvent e ) throws Exception {
		return findAndInvoke( target, e, new Object[ 1 ] );
	}

	/**
	 * Like dispatch, but returns what the method returned (null for void or no method).
	 */
	public static Object invoke( Object target, ActionEvent e ) throws Exception {
		Object[] result = new Object[ 1 ];
		findAndInvoke( target, e, result );
		return result[ 0 ];
	}

	private static boolean findAndInvoke( Object target, ActionEvent e, Object[] result ) throws Exception {
		String command = e.getActionCommand();
		if ( target == null || command == null ) {
			return false;
		}
		if ( command.startsWith( "actionEvent:" ) ) {
			command = command.substring( "actionEvent:".length() );
		}
		if ( command.length() == 0 ) {
			return false;
		}
		Object source = e.getSource();
		Method method = find( target, methodName( command ), source, 2 );
		if ( method != null ) {
			result[ 0 ] = call( method, target, new Object[] { e, source } );
			return true;
		}
		int underscore = command.indexOf( '_' );
		if ( underscore > 0 ) {
			method = find( target, methodName( command.substring( 0, underscore ) ), source, 3 );
			if ( method != null ) {
				result[ 0 ] = call( method, target, new Object[] { e, source, command.substring( underscore + 1 ) } );
				return true;
			}
		}
		return false;
	}

	private static String methodName( String command ) {
		return Character.toLowerCase( command.charAt( 0 ) ) + command.substring( 1 );
	}

	/**
	 * The public method with the name whose parameters are (ActionEvent, source type) or
	 * (ActionEvent, source type, String).
	 */
	private static Method find( Object target, String name, Object source, int count ) {
		if ( name.equals( "actionPerformed" ) || name.equals( "handle" ) ) {
			return null;
		}
		for ( Method method : target.getClass().getMethods() ) {
			if ( !method.getName().equals( name ) ) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			if ( types.length != count || !types[ 0 ].isAssignableFrom( ActionEvent.class ) ) {
				continue;
			}
			if ( source != null && !types[ 1 ].isInstance( source ) ) {
				continue;
			}
			if ( count == 3 && !types[ 2 ].equals( String.class ) ) {
				continue;
			}
			return method;
		}
		return null;
	}

	private static Object call( Method method, Object target, Object[] args ) throws Exception {
		try {
			method.setAccessible( true );
			return method.invoke( target, args );
		} catch ( InvocationTargetException ex ) {
			Throwable cause = ex.getCause();
			if ( cause instanceof Exception ) {
				throw (Exception) cause;
			}
			if ( cause instanceof Error ) {
				throw (Error) cause;
			}
			throw ex;
		}
	}
}
