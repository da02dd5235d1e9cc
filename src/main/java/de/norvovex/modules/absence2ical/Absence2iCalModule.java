package de.norvovex.modules.absence2ical;

import com.infodesire.v20.BSM;
import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Encodings;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.application.transaction.TransactionEventManager;
import com.infodesire.v20.application.transaction.TransactionListener;
import com.infodesire.v20.collab.icalendar.Event;
import com.infodesire.v20.collab.icalendar.Icalendar;
import com.infodesire.v20.collab.icalendar.Method;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Transaction;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.locale.Loc;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.log.MemoryLog;
import com.infodesire.v20.mail.BsmMailer;
import com.infodesire.v20.mail.mail2.Mail;
import com.infodesire.v20.mail.mail2.MailEnvelope;
import com.infodesire.v20.mail.mail2.SmtpServer;
import com.infodesire.v20.mail.mail2.base.SimpleMail;
import com.infodesire.v20.mail.mail2.base.SimpleMailEnvelope;
import com.infodesire.v20.mail.mail2.base.SimpleMailPart;
import com.infodesire.v20.mail.mail2.recipient.EMailRecipient;
import com.infodesire.v20.mail.util.MailUtils;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.FileUtils;
import com.infodesire.v20.util.SimpleIdGenerator;
import com.infodesire.v20.util.time.PureDate;

import de.norvovex.entity.adapter.snapshot.WorkingTimeSnapshotImpl;
import de.norvovex.entity.entities.WorkingTimeBitSnapshot;
import de.norvovex.entity.entities.WorkingTimeSnapshot;
import de.norvovex.modules.ical.Events;
import de.norvovex.pmkernel.WorkingTimeMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.fortuna.ical4j.data.ParserException;

import org.apache.log4j.Logger;

/**
 * A module which sends iCalendar formatted messages about creation, update and deletion
 * of time entries, meetings and working time.
 */
public class Absence2iCalModule implements Module, TransactionListener {


  /**
   * Also the key for getInstance and the base of the log file name in showLog,
   * "logs/absence2ical.log".
   */
  public static final String NAME = "Absence2iCal";
  /** ical files will be extended by this string on the file system */
  private static final String STORED_FILE_EXTENSION = ".ical";
  /**
   * Stored files are written and read back in resendFiles with this charset, so both sides must
   * agree.
   */
  private static final Charset CHARSET = Encodings.UTF_8;
  
  
  private DocumentBasedAbsence2iCalConfig config;

  /** used for generating unique file names if exported entity did not provide one */
  private static SimpleIdGenerator ids = new SimpleIdGenerator();

  /** list of all recipients of an export message */
  private Set<String> emailRecipients = new HashSet<>();

  /** 
   * This filename will be used for storing the iCal export in the file system. It may only be
   * set if exactly one resource was exported as iCalendar representation, so
   * it makes sense as file name. Otherwise, set it to null.
   * This name will also be used as filename within actual attachments, provided that the
   * attaching mode is set to FILE_ATTACHMENT.
   */
  private String exportedFileName;

  
  
  /**
   * @return Returns the config.
   */
  public DocumentBasedAbsence2iCalConfig getConfig() {
    return config;
  }




  public String getName() {
    return NAME;
  }




  /**
   * Constructor.
   */
  public Absence2iCalModule( DocumentBasedAbsence2iCalConfig config ) {
    this.config = config;
    // Registers for every transaction of the config document's application; beforeEnd then runs at
    // each transaction end.
    TransactionEventManager.getInstance( config.getDocument().getApplication() ).addListener( this );
  }


  
  
  /**
   * Get the Absence2iCal module.
   */
  public static Absence2iCalModule getInstance( Application application ) {
    return (Absence2iCalModule)application.getModule( NAME );
  }


  
  
  /**
   * Working times are collected per method and sent grouped in beforeEnd. A TimeEntry or Meeting
   * puts a single calendar under "Document2iCalExport", replacing one stored earlier in the same
   * transaction, so only the last such document is sent.
   */
  public void insert( Document document ) {

    if ( willBeExported( document ) ) {

      String documentType = document.getType();

      Method method = config.getCreateMethod();
      Application application = document.getApplication();
      addEmailRecipients( document, application );

      // willBeExported is true only for these three types, so no other type reaches this point.
      if ( documentType.equals( "WorkingTime" ) ) {


        WorkingTimeSnapshot workingTime = new WorkingTimeSnapshotImpl( document );

        CollectedWorkingTimes calendar = getCalendarForMethod( method, application, true );
        calendar.add( workingTime );
        
      } else if ( documentType.equals( "TimeEntry" ) || documentType.equals( "Meeting" ) ) {

        Icalendar calendar = new Icalendar( method );
        Event event = null;

        if ( documentType.equals( "TimeEntry" ) ) {
          event = Events.fromTimeEntry( document, application );
        } else if ( documentType.equals( "Meeting" ) ) {
          event = Events.fromMeeting( document, application );
        }

        calendar.add( event );

        Transaction transaction = application.currentTransaction();
        transaction.put( "Document2iCalExport", calendar );
        transaction.put( "Document2iCalRecipients", new HashSet<>( emailRecipients ) );
      }
    } 
    
  }




  public void update( Document document ) {

    if ( willBeExported( document ) ) {
      
      String documentType = document.getType();

      // Updates use the create method, as inserts do; only delete uses the delete method.
      Method method = config.getCreateMethod();
      Application application = document.getApplication();
      addEmailRecipients( document, application );

      if ( documentType.equals( "WorkingTime" ) ) {

        WorkingTimeSnapshot workingTime = new WorkingTimeSnapshotImpl( document );
        CollectedWorkingTimes calendar = getCalendarForMethod( method, application, true );
        calendar.add( workingTime );
        
      } else if ( documentType.equals( "TimeEntry" ) || documentType.equals( "Meeting" ) ) {

        Icalendar calendar = new Icalendar( method );
        Event event = null;

        if ( documentType.equals( "TimeEntry" ) ) {
          event = Events.fromTimeEntry( document, application );
        } else if ( documentType.equals( "Meeting" ) ) {
          event = Events.fromMeeting( document, application );
        }

        calendar.add( event );

        Transaction transaction = application.currentTransaction();
        transaction.put( "Document2iCalExport", calendar );
        transaction.put( "Document2iCalRecipients", new HashSet<>( emailRecipients ) );
      }
    } 
  }




  public void delete( Document document ) {

    if ( willBeExported( document ) ) {

      String documentType = document.getType();

      DeleteAction deleteAction = config.getDeleteAction();
      // Ignore skips the document entirely; LogAndFileOnly and Send take the same path in this
      // method.
      if ( deleteAction == DeleteAction.LogAndFileOnly || deleteAction == DeleteAction.Send ) {

        Method method = config.getDeleteMethod();
        Application application = document.getApplication();
        addEmailRecipients( document, application );

        if ( documentType.equals( "WorkingTime" ) ) {

          WorkingTimeSnapshot workingTime = new WorkingTimeSnapshotImpl( document );
          CollectedWorkingTimes calendar = getCalendarForMethod( method, application, true );
          calendar.add( workingTime );
          
        } else if ( documentType.equals( "TimeEntry" ) || documentType.equals( "Meeting" ) ) {

          Icalendar calendar = new Icalendar( method );
          Event event = null;

          if ( documentType.equals( "TimeEntry" ) ) {
            event = Events.fromTimeEntry( document, application );
          } else if ( documentType.equals( "Meeting" ) ) {
            event = Events.fromMeeting( document, application );
          }

          calendar.add( event );

          Transaction transaction = application.currentTransaction();
          transaction.put( "Document2iCalExport", calendar );
          transaction.put( "Document2iCalRecipients", new HashSet<>( emailRecipients ) );
        }
      }
    } 
  }




  /**
   * Returns the collected working times created by {@link #insert(Document)}, {@link #update(Document)}
   * or {@link #delete(Document)} in the current transaction for the given method.
   * @param method
   * @param application
   * @param create if true, the calendar will be created when not found; if false, it may return null.
   * @return the calendar
   */
  private CollectedWorkingTimes getCalendarForMethod( Method method, Application application, boolean create ) {
    
    Transaction transaction = application.currentTransaction();
    // Map from method to collected working times, kept in the transaction under
    // "Absence2iCalExports".
    Map<Method, CollectedWorkingTimes> calendars = (Map<Method, CollectedWorkingTimes>)transaction.get( "Absence2iCalExports" );

    if ( calendars == null ) {
      // With create false, no map is put into the transaction, so looking up a missing entry has
      // no side effect.
      if (!create) {
        return null;
      }
      calendars = new HashMap<>();
      transaction.put( "Absence2iCalExports", calendars );
    }

    CollectedWorkingTimes calendar = calendars.get( method );

    if ( calendar == null && create ) {
      calendar = new CollectedWorkingTimes();
      calendars.put( method, calendar );
    }
    
    return calendar;
  }




  /**
   * Determines if the given document will be exported. Also it will
   * determine the {@link #exportedFileName} if exported.
   * @param document
   * @return true, if the document will be exported; false, otherwise.
   */
  public boolean willBeExported( Document document ) {

    boolean ret = false;
    
    if (document.getType().equals("TimeEntry") ) {

      ret = config.getExportTimeEntries();
      DateTime date = document.dateTimeValue( "Date" );
      // @todo: Put this logic into the TimeEntry entity.
      exportedFileName = document.getTypeCaption() + "_" + document.stringValue( "EntryId" ) + "_"
        + new PureDate( date ).toString() + "-" + date.get( Calendar.HOUR_OF_DAY );

    } else if (document.getType().equals("WorkingTime") ) {

      // Working times are exported only if enabled and their Presence value is one of the
      // configured presences. They get a null name, so a generated file name is used.
      if ( config.getExportWorkingTimes() ) { 
        exportedFileName = null;
        String presence = document.stringValue( "Presence" );
        ret = config.getExportedPresences().contains( presence );
      }
      
    } else if (document.getType().equals("Meeting") ) {

      // The title enters the file name as is, which is why send and storeIcal check that the
      // resulting path stays inside its directory.
      ret = config.getExportMeetings();

      // @todo: Put this logic into the Meeting entity.
      exportedFileName = document.getTypeCaption() + "_" + document.stringValue( "Id" ) + "_" + document.stringValue("Title");
    }
    
    return ret;
  }
  
  
  
  
  /**
   * Send the event for this transaction to the other mail systems.
   * If called from inside a transaction, it will store the icalendar
   * file on any failure.
   * If called during {@link #resendFiles(View)}, it won't store any more
   * ical files.
   * @param calendar either sent now or to be stored
   * @param application
   * @param storeOnFailure true, if to be stored on failure; false, if cancel on failure.
   * @return true, if sent successfully; false otherwise.
   */
  private boolean send( Icalendar calendar, Application application, boolean storeOnFailure ) {
    
    // Returns true only when the mailer's log holds no errors; failures are detected through that
    // log, not through exceptions.
    boolean sent = false;
    
    // One special case: When constructing a non-broadcast mail,
    // there are situations when no recipients remain for this mail.
    // For example, the config option receivesICal can determine that an employee will
    // not receive any messages, so a meeting without any other recipients
    // may contain no recipients at all. Then we don't send anything and only log a warning.

    if ( emailRecipients.isEmpty() ) {

      log( "No mail recipient defined for module '" + NAME + "'" );

      // With no recipients nothing is sent; the calendar is only stored when storeOnFailure is
      // set.
      if ( storeOnFailure ) {
        storeIcal( calendar );
      }
      
    } else {
      
      SmtpServer smtpServer = config.getSmtpServer();
      if ( smtpServer == null ) {
        log( "Mail server not configured for module '" + NAME + "'" );
        log( "We continue with the default server." );
        smtpServer = BSM.getDefaultSmtpServer( application );
      }
      MailEnvelope envelope = new SimpleMailEnvelope( MailUtils.getRecipient( application ) );

      for ( String recipient : emailRecipients ) {
        envelope.addRecipient( new EMailRecipient( recipient ) );
      }

      Method method = calendar.getMethod();
      String subject;

      // Chosen by identity with the delete method; if the create and delete methods are configured
      // the same, the delete subject is always used.
      if ( method == config.getDeleteMethod() ) {
        subject = config.getDeleteSubject();
      } else {
        subject = config.getSubject();
      }
      
      Mail mail = new SimpleMail( application, envelope, subject, (byte) 1 );

      if ( config.getAttaching() == Attaching.FILE_ATTACHMENT ) {
        
        try {
          // The temp file is created first to find the temp directory. A named file replaces it
          // only if exportedFileName resolves inside that directory; otherwise the unique temp
          // name is kept.
          File temp = File.createTempFile( "absence2ical-", "." + config.getFilenameExtension() );
          temp.deleteOnExit();
          File file = temp;
          if ( exportedFileName != null ) {

            File named = new File( temp.getParent(), exportedFileName + "." + config.getFilenameExtension() );
            if ( isInDirectory( temp.getParentFile(), named ) ) {
              file = named;
              file.createNewFile();
              file.deleteOnExit();
            }
            
          }
          Reader in = new StringReader( calendar.format() );
          Writer out = Encodings.createWriter( file, CHARSET );
          FileUtils.pipe( in, out );
          in.close();
          out.close();
          mail.addPart( new SimpleMailPart( file ) );
        } catch ( IOException ex ) {
          BSM.fatal( ex, "Cannot store icalendar message in file" );
        }
        
      } else {
        // inline
        mail.addPart( new SimpleMailPart( calendar.format() ) );
      }

      // Any messages from the mailer, errors or not, are copied to the module log.
      MemoryLog log = new MemoryLog( application );
      BsmMailer mailer = (BsmMailer)application.getComponentOfType( BsmMailer.class );
      mailer.send( mail, log, smtpServer );

      if ( log.hasErrors() ) {
        if ( storeOnFailure ) {
          storeIcal( calendar );
        }
      } else {
        sent = true;
      }
      if ( log.size() > 0 ) {
        log( log.toString( application ) );
      }
    }
    return sent;
  }




  private void storeIcal( Icalendar calendar ) {

    File logDir = new File( Fullname.fullname( config.getDataDir() ) );
    logDir.mkdirs();
    
    String filename = createFileName( calendar );  

    File file = new File( logDir, filename );
    // A name that would leave the data directory is dropped. exportedFileName is cleared, so the
    // regenerated "export-<method>-<id>.ical" name is used and the field stays null afterwards.
    if ( !isInDirectory( logDir, file ) ) {
      exportedFileName = null;
      file = new File( logDir, createFileName( calendar ) );
    }
    try {
      Writer out = Encodings.createWriter( file, CHARSET );
      calendar.format( out );
      out.close();
    } catch ( IOException ex ) {
      // A write failure is only logged; the calendar is then kept in neither the mail nor a file.
      log( ex, "Cannot store ical file to '" + file.getAbsolutePath() + "'" );
    }
  }




  /**
   * Compares canonical paths, so ".." segments and separators in the name are resolved first. An
   * I/O error counts as outside.
   */
  private static boolean isInDirectory( File dir, File file ) {
    try {
      return dir.getCanonicalFile().equals( file.getCanonicalFile().getParentFile() );
    } catch ( IOException ex ) {
      return false;
    }
  }




  private void log( String message ) {
    // All module messages go out at fatal level on the "absence2ical" logger, so they show under
    // any threshold short of off.
    getLogger().fatal( message );
  }




  private void log( Throwable ex, String message ) {
    getLogger().fatal( message, ex );
  }




  private Logger getLogger() {
    return Logger.getLogger( "absence2ical" );
  }
  
  
  
  
  /**
   * Try to send all unsent ical files as mail a second time.
   * @param view
   * @throws ParserException if parsing of the ical file fails
   */
  public void resendFiles( View view ) throws ParserException {

    // The set is cleared here. When recipients come from documents, it stays empty, because stored
    // files do not keep their original recipients.
    emailRecipients.clear();
    if ( !config.useRecipientsFromExportedDocument() && !J.isEmpty( config.getRecipient() ) ) {
      emailRecipients.add( config.getRecipient() );
    }
    int sent = 0;
    int notSent = 0;
    Application application = view.getApplication();
    File files[] = getUnsentFiles();

    if ( files.length > 0 ) {
      
      for ( File file : files ) {
        try {
          // stored files are written with CHARSET; close the reader so the file can be deleted
          Reader reader = new InputStreamReader( new FileInputStream( file ), CHARSET );
          Icalendar calendar;
          try {
            calendar = new Icalendar( reader );
          } finally {
            reader.close();
          }
  
          String timeEntryCaption = Loc.name( "TimeEntry" ).toString( application );
          String meetingCaption = Loc.name( "Meeting" ).toString( application );
  
          // Restores the stored base name only for files starting with the current TimeEntry or
          // Meeting caption. Example: "X_7_Title_<method>.ical" becomes "X_7_Title_<method>", so
          // the method suffix stays in the mailed name.
          if ( file.getName().startsWith( timeEntryCaption ) || file.getName().startsWith( meetingCaption )  ) {
            exportedFileName = J.beforeLast( file.getName(), STORED_FILE_EXTENSION );
          } else {
            exportedFileName = null;
          }
  
          // storeOnFailure is false so a failed file is not stored twice. It stays in place for
          // the next run and is deleted only after a successful send.
          if ( send( calendar, application, false ) ) {
            file.delete();
            sent += 1;
          } else {
            notSent += 1;
          }
        } catch ( IOException ex ) {
          // An I/O error is logged and the loop goes on; that file counts as neither sent nor not
          // sent. A ParserException ends the whole run.
          log( ex, "Error resending file '" + file + "'" );
        }
      }
      if ( sent > 0 ) {
        view.showInfo( new LocalizedString( "System", "$0 mails were sent", Integer.valueOf( sent ) ) );
      }
      if ( notSent > 0 ) {
        view.showError( new LocalizedString( "System", "Not all mails were sent. Please check log." ) );
      }
    } else {
      view.showInfo( new LocalizedString( "System", "No data found" ) );
    }
    
  }




  /**
   * @param calendar
   * @return the filename in which we store the unsent ical file
   */
  private String createFileName( Icalendar calendar ) {
    
    String filename;
    
    if ( exportedFileName != null ) {
      // Example: exportedFileName "X_7_Title" becomes "X_7_Title_<method>.ical".
      filename = exportedFileName + "_" + calendar.getMethod().name() + STORED_FILE_EXTENSION;
    } else {
      filename = "export-" + calendar.getMethod().name() 
        + "-" + ids.newId() + STORED_FILE_EXTENSION;
    }
    return filename;
  }




  /**
   * Returns the array of unsent files in the data directory.
   * @return array of unsent files (all ical files)
   */
  private File[] getUnsentFiles() {
    File dir = new File( Fullname.fullname( config.getDataDir() ) );
    // Every ".ical" file in the data directory counts as unsent, whichever way it got there.
    return FileUtils.dirFiles( dir.getAbsolutePath() + "/*" + STORED_FILE_EXTENSION );
  }
  
  
  
  
  /**
   * Show this module's unsent ical files.
   * @param view
   */
  public void showUnsentFiles(View view) {
    File files[] = getUnsentFiles();

    if ( files.length > 0 ) {
      BSM.download( view.getApplication(), files );
    } else {
      view.showInfo( new LocalizedString( "System", "No data found" ) );
    }
  }
  
  
  
  
  public void showLog( View view ) {

    File file = new File( Fullname.fullname( "logs/" + NAME.toLowerCase() + ".log" ) );
    
    if ( file.exists() ) {
      BSM.download( view.getApplication(), file );
    } else {
      view.showInfo( new LocalizedString( "System", "No data found" ) );
    }
  }





  /**
   * @see com.infodesire.v20.application.transaction.TransactionListener#beforeEnd(com.infodesire.v20.application.Application, com.infodesire.v20.datastore.Transaction)
   */
  public void beforeEnd( Application application, Transaction transaction ) {
    
    // A TimeEntry or Meeting calendar is sent first, then the working times collected in the
    // same transaction.
    Icalendar icalendar = (Icalendar)transaction.get( "Document2iCalExport" );

    if ( icalendar != null ) {
      //processes single messages, i.e., messages stemming from inserting/updating/deleting TimeEntry or Meeting
      // sent to that document's own recipients, kept with it, as a later working time of the
      // transaction replaces emailRecipients
      emailRecipients.clear();
      emailRecipients.addAll( (Set<String>) transaction.get( "Document2iCalRecipients" ) );
      send( icalendar, application, true );

    }
    //process grouped messages, i.e., messages stemming from working time-related operations

    for ( Method method : Method.values() ) {

      // create is false so the lookup adds no map or entry for methods that were never used.
      CollectedWorkingTimes collectedWorkingTimes = getCalendarForMethod( method, application, false );
      if ( collectedWorkingTimes != null ) {
        // The send result is ignored, because failures are stored as files for resendFiles.
        emailRecipients.clear();
        emailRecipients.addAll( collectedWorkingTimes.recipients );
        send( collectedWorkingTimes.createCalendar( method, application ), application, true );
      }
    }
  }




  /**
   * @see com.infodesire.v20.application.transaction.TransactionListener#beforeStart(com.infodesire.v20.application.Application)
   */
  public void beforeStart( Application application ) {}




  /**
   * @see com.infodesire.v20.application.transaction.TransactionListener#afterEnd(com.infodesire.v20.application.Application)
   */
  public void afterEnd( Application application ) {}




  /**
   * @see com.infodesire.v20.application.transaction.TransactionListener#afterStart(com.infodesire.v20.application.Application, com.infodesire.v20.datastore.Transaction)
   */
  public void afterStart( Application application, Transaction transaction ) {}





  /**
   * Working time snapshots of one transaction for one method, turned into one calendar in
   * beforeEnd.
   */
  private class CollectedWorkingTimes {
    
    private List<WorkingTimeSnapshot> workingTimes = new ArrayList<>();
    
    private Set<String> recipients = new HashSet<>();
    
    
    public void add( WorkingTimeSnapshot workingTime ) {
      workingTimes.add( workingTime );
      recipients.addAll( emailRecipients );
    }
    
    

    
    public Icalendar createCalendar( Method method, Application application ) {

      Icalendar calendar = new Icalendar( method );
      
      // Keyed and sorted by employee and date; a second full day of an employee with the same date
      // replaces the first.
      SortedMap<WorkingTimeSnapshot, WorkingTimeSnapshot> fullDays = new TreeMap<>( Comparator.comparing(
        ( WorkingTimeSnapshot day ) -> String.valueOf( day.getEmployee() ) ).thenComparing( WorkingTimeSnapshot::getDate ) );
      
      for ( WorkingTimeSnapshot workingTime : workingTimes ) {
        if ( workingTime.getMode() == WorkingTimeMode.FULL_DAY ) {
          fullDays.put( workingTime, workingTime );
        } else {
          // Partial days become one event per time bit and are never merged.
          for ( WorkingTimeBitSnapshot timeBit : workingTime.getTimeBits() ) {
            Event event = Events.fromWorkingTime( timeBit, application );
            calendar.add( event );
          }
        }
      }

      List<List<WorkingTimeSnapshot>> separated = new ArrayList<>();
      List<WorkingTimeSnapshot> current = null;
      
      // Builds runs of consecutive full days, each joined to the last day of the current run while
      // Events.mergeable allows it. Example: days 1, 2, 3 and 5, with 3 and 5 not mergeable, give
      // runs [1,2,3] and [5], so two events.
      for ( WorkingTimeSnapshot workingTime : fullDays.values() ) {
        
        if ( current != null ) {
          if ( Events.mergeable( application, workingTime, current.get( current.size() - 1 ) ) ) {
            current.add( workingTime );
          } else {
            // Clearing current makes the block below start a new run with this day.
            current = null;
          }
        }
        
        if ( current == null ) {
          current = new ArrayList<>();
          current.add( workingTime );
          separated.add( current );
        }
      }
      
      for ( List<WorkingTimeSnapshot> days : separated ) {
        Event event = Events.fromWorkingTimes( days, application );
        calendar.add( event );
      }
      
      return calendar;
    }

    
  }

  
  
  
  /**
   * Adds all recipients of the given document that shall receive this module's generated mails;
   * see this module's config option that deals with such recipients. Also, this option provides
   * the possibility for not adding any of the document's receipients.
   * @param document
   * @param application
   */
  private void addEmailRecipients( Document document, Application application ) {

    // Cleared on every call, so recipients never carry over from an earlier document.
    emailRecipients.clear();
    
    if ( config.useRecipientsFromExportedDocument() ) {
      
      String documentType = document.getType();

      if ( documentType.equals("WorkingTime") ) {
        try {
          Document employee = document.followLink( "Employee", false );
          addEmailRecipient( employee );
          
        } catch ( Exception e ) {
          // Any failure to resolve the employee is logged and leaves the set without a recipient.
          application.log( e );
        }
      
      } else if ( documentType.equals("TimeEntry") ) {

        // Linked documents that cannot be loaded are logged and skipped; the set removes duplicate
        // addresses.
        for ( Value value : document.collectionValue( "Users" ) ) {
          try {
            Document timeEntryUser = application.load( value.documentLinkValue() );
            addEmailRecipient( timeEntryUser );
            
          } catch ( DataNotFoundException e ) {
            application.log( e );
          }
        }
        
        try {
          Document contact = document.followLink( "Contact", false );
          if ( contact != null ) {
            addEmailRecipient( contact );
          }
          
        } catch ( Exception e ) {
          application.log( e );
        }
        
        for ( Value value : document.collectionValue( "AdditionalContacts" ) ) {
          try {
            Document additionalContact = application.load( value.documentLinkValue() );
            addEmailRecipient( additionalContact );
            
          } catch ( DataNotFoundException e ) {
            application.log( e );
          }
        }
        
      
      } else if ( documentType.equals("Meeting") ) {
        
        String []userFields = { "AttendeesClient", "AttendeesPartner", "AttendeesCustomer" };
        
        for ( int i=0; i<userFields.length; i++ ) {
          for ( Value value : document.collectionValue( userFields[ i ] ) ) {
            try {
              Document user = application.load( value.documentLinkValue() );
              addEmailRecipient( user );
              
            } catch ( DataNotFoundException e ) {
              application.log( e );
            }
          }
        }
        
      }
      
    } else if ( !J.isEmpty( config.getRecipient() ) ) {
      // Used only when recipients do not come from documents. If it is empty, send finds no
      // recipient and stores the calendar.
      emailRecipients.add( config.getRecipient() );
    }
  }
  
  
  
  
  /**
   * Adds the document's e-mail address unless it has a "ReceivesICal" attribute set to false.
   */
  private void addEmailRecipient( Document document ) {
    // A document without ReceivesICal counts as receiving. One with a null Email is skipped.
    if ( !document.getValue( "Email" ).isNull() ) {

      if ( !document.hasValue( "ReceivesICal" )
        || document.booleanValue( "ReceivesICal" )) {
        
        emailRecipients.add( document.stringValue( "Email" ) );

      }
    }
  }
  
  
}
