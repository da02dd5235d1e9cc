// Stand-in for the host framework (com.infodesire.v20): runs the planned timed actions with their plugins.
package com.infodesire.v20.timedaction;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.util.TimedActionPlugins;

import java.util.Collection;

/**
 * There is no scheduler: a transient action is performed at once. Its plugin gets the sources,
 * performs the action on each, and the mails it collected are sent. What happened goes into the
 * application's transcript.
 */
public class TimedActionManager {


    private TimedActionPlugins timedActions;


    public TimedActionManager() {
        this( new TimedActionPlugins() );
    }


    public TimedActionManager( TimedActionPlugins timedActions ) {
        this.timedActions = timedActions;
    }


    public TimedActionPlugins getTimedActions() {
        return timedActions;
    }


    public void addTransientAction( PlannedAction action ) {
        perform( action );
    }


    /**
     * Performs the action now.
     *
     * @return the number of sources it was performed on; -1 if its plugin is unknown
     */
    public int perform( PlannedAction action ) {
        Application application = action.getApplication();
        TimedActionPlugin plugin = timedActions.getPlugin( action.getPlugin() );
        if ( plugin == null ) {
            application.transcript( "error", "Timed action '" + action.getName() + "': no plugin '" + action.getPlugin() + "'" );
            return -1;
        }
        MailRecipient[] recipients = action.getRecipients();
        CollectedMails mails = new CollectedMails();
        Collection sources = plugin.getSources( application, action );
        int count = 0;
        if ( sources == null ) {
            perform( plugin, application, action, null, recipients, mails );
        }
        else {
            for ( Object source : sources ) {
                if ( source instanceof Document ) {
                    perform( plugin, application, action, (Document) source, recipients, mails );
                    count++;
                }
            }
        }
        application.transcript( "action", "Timed action '" + action.getName() + "' (" + plugin.getName() + ") performed"
            + ( sources == null ? " without source" : " on " + count + " source(s)" ) );
        if ( !mails.isEmpty() ) {
            MemoryLog log = new MemoryLog( application );
            mails.send( application, BsmMailer.getInstance(), log );
            if ( log.size() > 0 ) {
                application.transcript( log.hasErrors() ? "error" : "info", log.toString( application ) );
            }
        }
        return count;
    }


    private void perform( TimedActionPlugin plugin, Application application, PlannedAction action, Document source,
        MailRecipient[] recipients, CollectedMails mails ) {
        if ( plugin.getRecipientsMode() == TimedActionPlugin.RECIPIENTS_ONE_BY_ONE ) {
            for ( MailRecipient recipient : recipients ) {
                plugin.performAction( application, action, source, recipient, mails );
            }
        }
        else {
            plugin.performAction( application, action, source, recipients, mails );
        }
    }


}
