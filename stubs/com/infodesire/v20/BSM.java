// Stand-in for the host framework (com.infodesire.v20): the host's entry points for collections, downloads, questions and properties.
package com.infodesire.v20;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.dialog.AnswerListener;
import com.infodesire.v20.locale.LocalizeableObject;
import com.infodesire.v20.mail.mail2.SmtpServer;

public class BSM {

    public enum Answer {
        YES, NO, OK, CANCEL
    }

    private static AnswerListener pendingListener;

    public static ValueList getCollection( Application application, String name ) {
        // null if the collection is not registered
        if ( !application.getCollectionManager().hasCollection( name ) ) {
            return null;
        }
        return application.getCollectionManager().getCollection( name );
    }

    /** Publishes the collection; forServer is the same in this single host. */
    public static void setCollection( Application application, String name, ValueList collection, boolean forServer ) {
        application.getCollectionManager().setCollection( name, collection );
    }

    /** Offers the files to the user for download. */
    public static void download( Application application, List<File> files ) {
        for( File file : files ) {
            download( application, file );
        }
    }

    public static void download( Application application, File[] files ) {
        download( application, Arrays.asList( files ) );
    }

    public static void download( Application application, File file ) {
        application.transcript( "file", file.getPath() );
    }

    /** Asks the user; the listener hears the answer (given on the host side by hostAnswer). */
    public static void answer( Application application, LocalizeableObject question, AnswerListener listener, Answer[] answers ) {
        StringBuilder text = new StringBuilder( question.toString( null ) ).append( " [" );
        for( int i = 0; i < answers.length; i++ ) {
            text.append( i > 0 ? "/" : "" ).append( answers[ i ] );
        }
        application.transcript( "view", text.append( "]" ).toString() );
        pendingListener = listener;
    }

    /** Host side: the user gives the answer to the pending question. */
    public static void hostAnswer( Answer answer ) {
        AnswerListener listener = pendingListener;
        pendingListener = null;
        if( listener != null ) {
            listener.afterAnswer( answer );
        }
    }

    public static void fatal( Throwable ex, String message ) {
        Logger.getLogger( "bsm" ).fatal( message, ex );
    }

    /** The default mail server: the SmtpServer component of the host. */
    public static SmtpServer getDefaultSmtpServer( Application application ) {
        return application.getComponentOfType( SmtpServer.class );
    }

    /** A host property from the system properties, or the default. */
    public static int getProperty( String name, int defaultValue ) {
        String value = System.getProperty( name );
        return value == null ? defaultValue : Integer.parseInt( value.trim() );
    }

}
