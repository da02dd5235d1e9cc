// Stand-in for the host framework (com.infodesire.v20): one event of an iCalendar message, over ical4j's VEVENT.
package com.infodesire.v20.collab.icalendar;

import net.fortuna.ical4j.model.component.VEvent;

public class Event {


    private VEvent vEvent;


    public Event( VEvent vEvent ) {
        this.vEvent = vEvent;
    }


    public VEvent getVEvent() {
        return vEvent;
    }


    @Override
    public String toString() {
        return vEvent.toString();
    }


}
