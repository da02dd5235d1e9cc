/*
 * Reads the Absence2iCal settings from the configuration document on demand. Every getter goes
 * through getDocument, which reloads the stored document by its link, so a changed setting takes
 * effect on the next call without a new object. The helpers text, flag and method turn missing,
 * null or blank fields into null, false or a default. Nothing is cached, so each getter costs at
 * least one load.
 */
package de.norvovex.modules.absence2ical;

import com.infodesire.v20.collab.icalendar.Method;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.mail.mail2.SmtpServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the Absence2iCal module, read from its configuration document (template
 * ModuleAbsence2iCal) at each call: CreateMethod and DeleteMethod (iCalendar methods, e.g. PUBLISH
 * and CANCEL), DeleteAction, ExportTimeEntries, ExportWorkingTimes, ExportMeetings,
 * ExportedPresences, UseRecipientsFromExportedDocument, Recipient, SmtpHost and SmtpPort, Subject,
 * DeleteSubject, Attaching, FilenameExtension and DataDir.
 */
public class DocumentBasedAbsence2iCalConfig {

  private Document document;


  public DocumentBasedAbsence2iCalConfig( Document document ) {
    this.document = document;
  }


  /**
   * The configuration document as stored now (the one given, if it cannot be read again).
   */
  public Document getDocument() {
    try {
      // If the document is no longer found, the copy held since construction answers instead.
      return document.getApplication().load( document.createDocumentLink() );
    } catch ( DataNotFoundException ex ) {
      return document;
    }
  }


  /**
   * The method of created and changed documents; PUBLISH if none is set.
   */
  public Method getCreateMethod() {
    return method( "CreateMethod", Method.PUBLISH );
  }


  /**
   * The method of deleted documents; CANCEL if none is set.
   */
  public Method getDeleteMethod() {
    return method( "DeleteMethod", Method.CANCEL );
  }


  /**
   * What happens for deleted documents; Send if none is set.
   */
  public DeleteAction getDeleteAction() {
    String text = text( "DeleteAction" );
    return text == null ? DeleteAction.Send : DeleteAction.valueOf( text );
  }


  public boolean getExportTimeEntries() {
    return flag( "ExportTimeEntries" );
  }


  public boolean getExportWorkingTimes() {
    return flag( "ExportWorkingTimes" );
  }


  public boolean getExportMeetings() {
    return flag( "ExportMeetings" );
  }


  /**
   * The Presence values of the working times that are exported.
   */
  public List<String> getExportedPresences() {
    List<String> presences = new ArrayList<>();
    Document document = getDocument();
    // A missing or null field gives an empty list, never null. The entries keep the collection's
    // order.
    if ( document.hasValue( "ExportedPresences" ) && !document.getValue( "ExportedPresences" ).isNull() ) {
      for ( Value presence : document.collectionValue( "ExportedPresences" ) ) {
        presences.add( presence.stringValue() );
      }
    }
    return presences;
  }


  /**
   * True if the mails go to the addresses of the exported document's people instead of the
   * configured Recipient.
   */
  public boolean useRecipientsFromExportedDocument() {
    return flag( "UseRecipientsFromExportedDocument" );
  }


  public String getRecipient() {
    return text( "Recipient" );
  }


  /**
   * The mail server of the module; null if SmtpHost is not set (then the default one is used).
   */
  public SmtpServer getSmtpServer() {
    // A SmtpHost without SmtpPort gives that host on port 25. A SmtpPort alone gives null.
    String host = text( "SmtpHost" );
    if ( host == null ) {
      return null;
    }
    Document document = getDocument();
    int port = document.hasValue( "SmtpPort" ) && !document.getValue( "SmtpPort" ).isNull() ? document.intValue( "SmtpPort" ) : 25;
    return new SmtpServer( host, port );
  }


  public String getSubject() {
    return text( "Subject" );
  }


  public String getDeleteSubject() {
    return text( "DeleteSubject" );
  }


  /**
   * How the calendar is put into the mail; INLINE if none is set.
   */
  public Attaching getAttaching() {
    String text = text( "Attaching" );
    return text == null ? Attaching.INLINE : Attaching.valueOf( text );
  }


  /**
   * The extension of attached calendar files; "ics" if none is set.
   */
  public String getFilenameExtension() {
    String text = text( "FilenameExtension" );
    // The extension is returned as configured, with no leading dot added or removed.
    return text == null ? "ics" : text;
  }


  /**
   * The directory of the calendars that could not be sent; "absence2ical" if none is set.
   */
  public String getDataDir() {
    String text = text( "DataDir" );
    // Returned as text; it is not resolved against any directory here.
    return text == null ? "absence2ical" : text;
  }


  private Method method( String field, Method defaultMethod ) {
    String text = text( field );
    // The trimmed text goes to valueOf as it stands. Only a missing or blank field gives the
    // default.
    return text == null ? defaultMethod : Method.valueOf( text );
  }


  private boolean flag( String field ) {
    Document document = getDocument();
    // A missing or null field yields false before booleanValue is read, so an unset flag counts as
    // off.
    return document.hasValue( field ) && !document.getValue( field ).isNull() && document.booleanValue( field );
  }


  /**
   * The field's text; null if the field is missing or empty.
   */
  private String text( String field ) {
    Document document = getDocument();
    if ( !document.hasValue( field ) || document.getValue( field ).isNull() ) {
      return null;
    }
    // Surrounding spaces are dropped, so " PUBLISH " reads as PUBLISH and a field of only spaces
    // reads as unset.
    String text = document.stringValue( field ).trim();
    return text.length() == 0 ? null : text;
  }
}
