// Stand-in for the host framework (com.infodesire.v20): a point in a person's working time: a day and the share of that day's work done (0.0 its start, 1.0 its end).
package com.infodesire.v20.util.time;

import java.util.Date;

public class PersonDayTime implements Comparable<PersonDayTime> {

    private final PureDate day;
    private final double personTime;

    public PersonDayTime( Date day, double personTime ) {
        this.day = new PureDate( day );
        this.personTime = personTime;
    }

    public PersonDayTime( PersonDayTime other ) {
        this( other.getDay(), other.personTime );
    }

    public Date getDay() {
        return day.getTime();
    }

    public double getPersonTime() {
        return personTime;
    }

    /** The same point with the share in [0, 1): the end of a day is the start of the next one. */
    public PersonDayTime normalize() {
        int days = (int) Math.floor( personTime );
        if( days == 0 ) {
            return new PersonDayTime( this );
        }
        return new PersonDayTime( day.addDays( days ).getTime(), personTime - days );
    }

    public int compareTo( PersonDayTime other ) {
        PersonDayTime a = normalize();
        PersonDayTime b = other.normalize();
        int days = a.day.compareTo( b.day );
        return days != 0 ? days : Double.compare( a.personTime, b.personTime );
    }

    @Override
    public boolean equals( Object o ) {
        return o instanceof PersonDayTime && compareTo( (PersonDayTime) o ) == 0;
    }

    @Override
    public int hashCode() {
        PersonDayTime n = normalize();
        return n.day.hashCode() * 31 + Double.hashCode( n.personTime );
    }

    @Override
    public String toString() {
        return day + "+" + personTime;
    }

}
