/*
 * Mails a birthday reminder for employees of selected units. getSources returns active Employee
 * documents whose Birthdate is matched against a fixed value. For each one, performAction reads a
 * day offset from Number01 and units from Collection02 of the optional AdditionalInformation. If
 * the employee shares a unit, it compares the birthday in the check day's year with today shifted
 * by the offset. On a match every recipient gets a localized message, phrased by whether FirstName
 * is set and by the sign of the offset.
 */
package de.norvovex.timedAction;

import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.mail.mail2.MailRecipient;
import com.infodesire.v20.timedaction.CollectedMails;
import com.infodesire.v20.timedaction.PlannedAction;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimedActionPlugins;

import de.norvovex.timedAction.base.AbstractPlugin;

import java.util.Calendar;
import java.util.Collection;

public class Plugin_ReminderBirthday extends AbstractPlugin {

	public Plugin_ReminderBirthday( TimedActionPlugins timedActions ) {
		super( timedActions, "ReminderBirthday", RECIPIENTS_AS_DEFINED );
	}

	/**
	 * do Action
	 */
	@Override
	public void performAction( Application application, PlannedAction action,
			Document source, MailRecipient[] recipients, CollectedMails mails ) {

		String subject = application.getCaption( "TimedActions",
				"Reminder Birthday" );
		// AdditionalInformation is optional; when it is missing, the offset stays 0 and the unit
		// list stays empty.
		DocumentLink addInfoLink = action.getAdditionalInformation();
		Document addInfo = null;
		if ( addInfoLink != null ) {
			addInfoLink.setAccessControl( false );
			try {
				addInfo = application.getDocument( addInfoLink );
			} catch ( Exception ex ) {}
		}
		int dayMod = 0;
		ValueList units = new ValueList( application );
		if ( addInfo != null ) {
			dayMod = addInfo.intValue( "Number01" );
			units = addInfo.collectionValue( "Collection02" );
		}

		boolean useEmployee = false;
		// An empty unit list leaves useEmployee false, so without Collection02 entries no reminder
		// is ever sent. A single unit shared with the employee's Unit list is enough to send one.
		if ( units.size() > 0 ) {
			ValueList employeeUnits = source.collectionValue( "Unit" );
			if ( employeeUnits.size() > 0 ) {
				for ( int u = 0; u < units.size(); u++ ) {
					Value uv = units.get( u );
					if ( employeeUnits.contains( uv ) ) {
						useEmployee = true;
					}
				}
			}
		}

		if ( useEmployee ) {

			DateTime checkDay = new DateTime();
			checkDay.setMidnight( false );
			// The check day is today plus the offset. For example, on 10 May with Number01 = -3 it
			// is 7 May, and a birthday on 7 May matches and yields "3 days since".
			checkDay.add( Calendar.DAY_OF_MONTH, dayMod );

			DateTime birthday = source.dateValue( "Birthdate" );
			// The year is taken from the check day rather than today. So on 30 December with
			// offset 5 the check day falls in January of the next year, and a 4 January birthday
			// is moved into that year and matches.
			birthday.set( Calendar.YEAR, checkDay.get( Calendar.YEAR ) );
			birthday.setMidnight( false );

			if ( birthday.compare( checkDay ) == 0 ) {

				LocalizedString message = null;
				// Without a first name, the texts use Name alone with the day count as $1.
				// Otherwise FirstName and Name fill $0 and $1, and the count moves to $2.
				if ( source.stringValue( "FirstName" ) == null ) {
					if ( dayMod == 0 ) {
						message = new LocalizedString( "TimedActions",
								"Today is $0's Birthday!",
								source.stringValue( "Name" ) );
					} else if ( dayMod < 0 ) {
						message = new LocalizedString( "TimedActions",
								"$1 days since $0's Birthday",
								source.stringValue( "Name" ), "" + dayMod * - 1 );
					} else {
						message = new LocalizedString( "TimedActions",
								"$1 days till $0's Birthday",
								source.stringValue( "Name" ), "" + dayMod );
					}
				} else {
					if ( dayMod == 0 ) {
						message = new LocalizedString( "TimedActions",
								"Today is $0 $1's Birthday!",
								source.stringValue( "FirstName" ),
								source.stringValue( "Name" ) );
					} else if ( dayMod < 0 ) {
						message = new LocalizedString( "TimedActions",
								"$2 days since $0 $1's Birthday",
								source.stringValue( "FirstName" ),
								source.stringValue( "Name" ), "" + dayMod * - 1 );
					} else {
						message = new LocalizedString( "TimedActions",
								"$2 days till $0 $1's Birthday",
								source.stringValue( "FirstName" ),
								source.stringValue( "Name" ), "" + dayMod );
					}
				}
				// Each recipient gets the same subject and message, with the employee's display
				// name as the second text.
				for ( int i = 0; i < recipients.length; i++ ) {
					mails.add( recipients[i], subject,
							source.getDisplayName( true ),
							message.toString( application ) );
				}
			}
		}
	}

	/**
	 * do Action
	 */
	public void performAction( Application application, PlannedAction action,
			Document source, User recipient, CollectedMails mails ) {}

	/**
	 * get Sources
	 */
	@Override
	public Collection getSources( Application application,
			PlannedAction action ) {

		Query q = new Query();
		q.setDocumentType( "Employee" );
		q.setAccessControl( false );
		// Sources are active Employee documents with access control off, further restricted on
		// Birthdate against a fixed value.
		q.add( Query.exp( "Active", "=", new Value( true ) ) );
		q.add( Query.exp( "Birthdate", "!=",
				new Value( (byte) 4 ) ) );

		return application.perform( q ).toList();
	}
}
