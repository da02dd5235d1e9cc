/*
 * Presents a Calendar document as a read-only CalendarModel. The Filiale value and the three
 * working-time figures are copied into inherited model fields when the object is built, while
 * every other getter reads its field from the document on each call. Because of that split, the
 * copied values can lag behind the document until reload(), which reloads it and copies them
 * again. Vacation limits are looked up across five numbered slot pairs, and several optional
 * fields fall back to 0 or null when absent.
 */
package de.norvovex.pmkernel.document;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.Datastore;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.figures.FigureAgeDefinition;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.WorkingTimeType;
import de.norvovex.pmkernel.model.CalendarModel;

import java.awt.Color;
import java.util.Date;

public class CalendarDocument extends CalendarModel implements DocumentBasedEntity {


    private Document document;


    private Application application;


    private Datastore datastore;
    
    
    /**
     * There is no datastore-only constructor here, so every instance has a document and fetch()
     * runs at once.
     */
    public CalendarDocument( Document document )
    {
        this.document    = document;
        this.application = document.getApplication();
        this.datastore   = document.getDatastore();
        
        fetch();
    }
    
    
    private void fetch()
    {
        // Fills the inherited model fields; id is set to filiale, so the model's id and getId
        // agree.
        filiale          = document.stringValue( "Filiale" );
        workingDaysWeek  = document.doubleValue( "WorkingDaysWeek"  );
        workingHoursDay  = document.doubleValue( "WorkingHoursDay"  );
        workingHoursWeek = document.doubleValue( "WorkingHoursWeek" );
        id = filiale;
    }


    @Override
    public String getFiliale()
    {
        return filiale;
    }


    @Override
    public String getDescription()
    {
        return document.stringValue( "Description" );
    }


    @Override
    public double getWorkingHoursDay()
    {
        return workingHoursDay;
    }


    @Override
    public double getWorkingHoursWeek()
    {
        return workingHoursWeek;
    }


    @Override
    public double getWorkingDaysWeek()
    {
        return workingDaysWeek;
    }

    
    @Override
    public double getMaxTimeExceeding() {
        // An absent MaxTimeExceeding field counts as 0 rather than being read.
        if ( document.hasValue( "MaxTimeExceeding" ) ) {
            
            return document.doubleValue ( "MaxTimeExceeding" );
        } else {
        
            return 0;
        }
    }


    @Override
    public Date getVacationExpiresDate() {
        DateTime vacationExpiresDate = document.dateTimeValue( "VacationExpiresDate" );
        
        // An unset expiry date returns null, so callers must allow for no date.
        if ( vacationExpiresDate == null ) {
            return null;
        }
        
        return vacationExpiresDate.getTime();
    }

    
    @Override
    public double getMaxFlexibleWorkingHours() {
        return document.doubleValue( "MaxFlexibleWorkingHours" );
    }
    
    
    @Override
    public double getMinFlexibleWorkingHours() {
        return document.doubleValue( "MinFlexibleWorkingHours" );
    }

    
    @Override
    public double getMaxSpecialTime() {
        return document.doubleValue( "MaxSpecialTime" );
    }

    
    @Override
    public double getMinSpecialTime() {
        return document.doubleValue( "MinSpecialTime" );
    }

    
    @Override
    public String getPeriod() {
        return document.stringValue( "Period" );
    }


    @Override
    public int getTimeDifference() {
        return document.intValue( "TimeDifference" );
    }


    @Override
    public String getNote()
    {
        return document.stringValue( "Note" );
    }


    /**
     * Each month has its own FTE field, read live from the document as an int.
     */
    @Override
    public int getFTEJanuary() {
        return document.intValue( "FTEJanuary" );
    }


    @Override
    public int getFTEFebruary() {
        return document.intValue( "FTEFebruary" );
    }


    @Override
    public int getFTEMarch() {
        return document.intValue( "FTEMarch" );
    }


    @Override
    public int getFTEApril() {
        return document.intValue( "FTEApril" );
    }


    @Override
    public int getFTEMay() {
        return document.intValue( "FTEMay" );
    }


    @Override
    public int getFTEJune() {
        return document.intValue( "FTEJune" );
    }


    @Override
    public int getFTEJuly() {
        return document.intValue( "FTEJuly" );
    }


    @Override
    public int getFTEAugust() {
        return document.intValue( "FTEAugust" );
    }


    @Override
    public int getFTESeptember() {
        return document.intValue( "FTESeptember" );
    }


    @Override
    public int getFTEOctober() {
        return document.intValue( "FTEOctober" );
    }


    @Override
    public int getFTENovember() {
        return document.intValue( "FTENovember" );
    }


    @Override
    public int getFTEDecember() {
        return document.intValue( "FTEDecember" );
    }


    @Override
    public String getId()
    {
        // Returns the cached Filiale value, so a change to that field in the document shows here
        // only after reload().
        return filiale;
    }


    @Override
    public String getCaption( boolean includeType )
    {
        return document.getDisplayName( includeType );
    }
    
    
    @Override
    public Entity find( String id )
    {
        // Looks up a Calendar document keyed by id, with access control turned off on the link.
        // Denied access or a missing document gives null.
        DocumentLink link = new DocumentLink( datastore.getName(), "Calendar", Value.create( id ) );
        link.setAccessControl( false );
        try {
            return new CalendarDocument( application.getDocument( link ) );
        } catch( AccessException ex ) {
            return null;
        } catch( DataNotFoundException ex ) {
            return null;
        }
    }


    @Override
    public Document getDocument()
    {
        return document;
    }


    @Override
    public void save() throws ApplicationException, DatastoreException
    {
        document.save( true, false );
    }


    @Override
    public void remove() throws ApplicationException, DatastoreException
    {
        try {
            document.delete( true, true, ArchiveManagerContainer.DEFAULT );
        } catch( AccessException ex ) {
            document.getApplication().log( ex );
        }
    }


    @Override
    public void reload() throws DatastoreException
    {
        document.reload();
        // Copies the cached fields again, or the getters above would keep their values from before
        // the reload.
        fetch();
    }
    
    
    @Override
    public Double getVacationLimit( WorkingTimeType workingTimeType )
    {
        // The working-time type matches a slot when its toString() equals the text in that slot's
        // LimitSpecialVacationPresence field.
        String name   = workingTimeType.toString();
        Double result = null;

        
        // Scans slots 1 to 5. Missing or null presence slots are skipped, and a match whose days
        // value is null leaves result unchanged. Later matches overwrite earlier ones: with slots
        // 2 and 4 both naming the type with 3 and 5 days, the result is 5. With no match it is
        // null.
        for ( int i=0; i < 5; i++ ) {
            if ( document.hasValue( "LimitSpecialVacationPresence"+( i+1 ) ) && !document.getValue( "LimitSpecialVacationPresence"+( i+1 ) ).isNull() ) {
                if ( document.stringValue( "LimitSpecialVacationPresence"+( i+1 ) ).equals( name ) ) {
                    if ( !document.getValue( "LimitSpecialVacationDays"+( i+1 ) ).isNull() ) {
                        double days = document.doubleValue( "LimitSpecialVacationDays"+( i+1 ) );

                        result = new Double( days );
                    }
                }
            }
        }        

        return result;
    }


    @Override
    public LocalizedString getStateValue() 
    {
        return document.getStateValue();
    }


    @Override
    public Color getStateColor() 
    {
        return document.getStateColor();
    }


    @Override
    public boolean recalculateFigures( FigureAgeDefinition age, boolean onlyVisible, boolean recalculateOutdated) 
    {
        return document.recalculateFigures( age, onlyVisible, recalculateOutdated);
    }

    
    @Override
    public Double getMaxMiscShortAbsenceDuration() {
        Double max = null;
        
        // Null rather than 0 when the field is missing or holds null, so callers can tell an unset
        // duration from zero.
        if ( document.hasValue( "MaxMiscShortAbsenceDuration" ) && !document.getValue( "MaxMiscShortAbsenceDuration" ).isNull() ) {
            
            max = new Double( document.doubleValue( "MaxMiscShortAbsenceDuration" ) );
        }
        
        return max;
    }


    @Override
    public DocumentLink createLink() {
        return document.createDocumentLink();
    }


    
    
}
