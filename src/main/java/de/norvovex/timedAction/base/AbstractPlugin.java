/*
 * Keeps a timed-action plugin's name and recipients mode and registers the plugin while it is
 * constructed. The single-recipient performAction forwards to the array overload.
 */
package de.norvovex.timedAction.base;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.timedaction.TimedActionPlugin;
import com.infodesire.v20.util.TimedActionPlugins;

/**
 * Base of the project's timed-action plugins: a plugin registers itself under its name with the
 * host's plugins when it is made.
 */
public abstract class AbstractPlugin implements TimedActionPlugin {

	private final String name;

	private final int recipientsMode;

	public AbstractPlugin( TimedActionPlugins timedActions, String name, int recipientsMode ) {
		this.name = name;
		this.recipientsMode = recipientsMode;
		// register receives this from the base constructor, before any subclass constructor body
		// has run. At that moment a subclass's own fields are still unset.
		timedActions.register( this );
	}

	public String getName() {
		return name;
	}

	public int getRecipientsMode() {
		return recipientsMode;
	}

	/**
	 * One recipient at a time: the plugins take all recipients at once, so this hands the one on
	 * as such.
	 */
	public void performAction( Application application, PlannedAction action, Document source,
			MailRecipient recipient, CollectedMails mails ) {
		// The array overload sees exactly one recipient here.
		performAction( application, action, source, new MailRecipient[] { recipient }, mails );
	}
}
