// Stand-in for the host framework (com.infodesire.v20): an iCalendar message (method and events); ical4j reads and writes it.
package com.infodesire.v20.collab.icalendar;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Version;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Icalendar {


    private static final String PRODUCT_ID = "-//Host stand-in//iCalendar export//EN";


    private Method method;
    private List<Event> events = new ArrayList<Event>();


    public Icalendar( Method method ) {
        this.method = method;
    }


    /**
     * Reads a calendar as written by format.
     */
    public Icalendar( Reader reader ) throws IOException, ParserException {
        Calendar calendar = new CalendarBuilder().build( reader );
        method = Method.forProperty( calendar.getMethod() );
        for ( Component component : calendar.getComponents().getComponents( Component.VEVENT ) ) {
            events.add( new Event( (VEvent) component ) );
        }
    }


    public Method getMethod() {
        return method;
    }


    public void add( Event event ) {
        if ( event != null ) {
            events.add( event );
        }
    }


    public List<Event> getEvents() {
        return Collections.unmodifiableList( events );
    }


    public String format() {
        StringWriter out = new StringWriter();
        try {
            format( out );
        }
        catch ( IOException ex ) {
            throw new IllegalStateException( ex );
        }
        return out.toString();
    }


    public void format( Writer out ) throws IOException {
        Calendar calendar = new Calendar();
        calendar.getProperties().add( new ProdId( PRODUCT_ID ) );
        calendar.getProperties().add( Version.VERSION_2_0 );
        calendar.getProperties().add( CalScale.GREGORIAN );
        if ( method != null ) {
            calendar.getProperties().add( method.getProperty() );
        }
        for ( Event event : events ) {
            calendar.getComponents().add( event.getVEvent() );
        }
        new CalendarOutputter( false ).output( calendar, out );
    }


    @Override
    public String toString() {
        return method + " " + events.size() + " event(s)";
    }


}
