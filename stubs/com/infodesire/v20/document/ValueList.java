// Stand-in for the host framework (com.infodesire.v20): an ordered list of values (a collection field).
package com.infodesire.v20.document;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.infodesire.v20.application.Application;

/**
 * An ordered list of values, as held by a collection field or a named collection. Entries can
 * be marked selected (what a user ticked in a multi-select list).
 */
public class ValueList implements Iterable<Value>, Serializable {

    /** add(Value, ADD_ALWAYS) appends even if an equal value is present. */
    public static final byte ADD_ALWAYS = 0;

    /** add(Value, ADD_UNIQUE) appends only if no equal value is present. */
    public static final byte ADD_UNIQUE = 1;

    private final List<Value> values = new ArrayList<Value>();

    private final Set<Integer> selected = new TreeSet<Integer>();

    private transient Application application;

    public ValueList() {
    }

    public ValueList( Application application ) {
        this.application = application;
    }

    /** A copy of the other list (the entries are copied as well). */
    public ValueList( ValueList other ) {
        if ( other != null ) {
            this.application = other.application;
            for ( Value v : other.values ) {
                values.add( new Value( v ) );
            }
            selected.addAll( other.selected );
        }
    }

    public Application getApplication() {
        return application;
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Value get( int index ) {
        return values.get( index );
    }

    public void add( Value value ) {
        values.add( value == null ? new Value() : value );
    }

    /** Adds a link value. */
    public void add( DocumentLink link ) {
        add( new Value( link ) );
    }

    public void add( String text ) {
        add( new Value( text ) );
    }

    /** Adds with the given mode (ADD_ALWAYS or ADD_UNIQUE). */
    public void add( Value value, byte mode ) {
        if ( mode == ADD_UNIQUE && contains( value ) ) {
            return;
        }
        add( value );
    }

    /** Adds every entry of the other list; without duplicates, entries already present are skipped. */
    public void add( ValueList other, boolean duplicates ) {
        if ( other == null ) {
            return;
        }
        for ( Value v : new ArrayList<Value>( other.values ) ) {
            add( new Value( v ), duplicates ? ADD_ALWAYS : ADD_UNIQUE );
        }
    }

    public boolean contains( Value value ) {
        return values.contains( value );
    }

    /** The position of the first equal entry, -1 if there is none. */
    public int getIndex( Value value ) {
        return values.indexOf( value );
    }

    /** The selected entries, as a new list. */
    public ValueList getSelected() {
        ValueList list = new ValueList( application );
        for ( Integer i : selected ) {
            if ( i.intValue() < values.size() ) {
                list.add( values.get( i.intValue() ) );
            }
        }
        return list;
    }

    /** Removes every entry equal to the value. */
    public void remove( Value value ) {
        for ( int i = values.size() - 1; i >= 0; i-- ) {
            if ( values.get( i ).equals( value ) ) {
                remove( i );
            }
        }
    }

    public void remove( int index ) {
        values.remove( index );
        Set<Integer> shifted = new TreeSet<Integer>();
        for ( Integer s : selected ) {
            if ( s.intValue() < index ) {
                shifted.add( s );
            }
            else if ( s.intValue() > index ) {
                shifted.add( Integer.valueOf( s.intValue() - 1 ) );
            }
        }
        selected.clear();
        selected.addAll( shifted );
    }

    public void clear() {
        values.clear();
        selected.clear();
    }

    public boolean isSelected( int index ) {
        return selected.contains( Integer.valueOf( index ) );
    }

    public void setSelected( int index, boolean select ) {
        if ( select ) {
            selected.add( Integer.valueOf( index ) );
        }
        else {
            selected.remove( Integer.valueOf( index ) );
        }
    }

    /** Sorts the entries in their natural order (see Value.compareTo). */
    public void sort() {
        Collections.sort( values );
        selected.clear();
    }

    /** Sorts links by the display names of the documents they link to. */
    public void sort( Application application ) {
        sort( new ValueComparator( application, "Document" ) );
    }

    public void sort( Comparator comparator ) {
        Collections.sort( values, comparator );
        selected.clear();
    }

    public Iterator<Value> iterator() {
        return values.iterator();
    }

    public List<Value> toList() {
        return new ArrayList<Value>( values );
    }

    public boolean equals( Object o ) {
        return o instanceof ValueList && values.equals( ( (ValueList) o ).values );
    }

    public int hashCode() {
        return values.hashCode();
    }

    public String toString() {
        return values.toString();
    }
}
