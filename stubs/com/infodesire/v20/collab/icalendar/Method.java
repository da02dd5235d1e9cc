// Stand-in for the host framework (com.infodesire.v20): the iCalendar methods (RFC 5546) a calendar message is sent with.
package com.infodesire.v20.collab.icalendar;

public enum Method {

    PUBLISH( net.fortuna.ical4j.model.property.Method.PUBLISH ),
    REQUEST( net.fortuna.ical4j.model.property.Method.REQUEST ),
    REPLY( net.fortuna.ical4j.model.property.Method.REPLY ),
    ADD( net.fortuna.ical4j.model.property.Method.ADD ),
    CANCEL( net.fortuna.ical4j.model.property.Method.CANCEL ),
    REFRESH( net.fortuna.ical4j.model.property.Method.REFRESH ),
    COUNTER( net.fortuna.ical4j.model.property.Method.COUNTER ),
    DECLINECOUNTER( net.fortuna.ical4j.model.property.Method.DECLINE_COUNTER );


    private net.fortuna.ical4j.model.property.Method property;


    private Method( net.fortuna.ical4j.model.property.Method property ) {
        this.property = property;
    }


    /**
     * The METHOD property of the calendar.
     */
    public net.fortuna.ical4j.model.property.Method getProperty() {
        return property;
    }


    /**
     * The method of a METHOD property, or null if it is none of these.
     */
    public static Method forProperty( net.fortuna.ical4j.model.property.Method property ) {
        if ( property == null ) {
            return null;
        }
        for ( Method method : values() ) {
            if ( method.property.getValue().equalsIgnoreCase( property.getValue() ) ) {
                return method;
            }
        }
        return null;
    }

}
