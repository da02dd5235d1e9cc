// Stand-in for the host framework (com.infodesire.v20): rules that include or exclude compound keys, where a part ANY matches every value.
package com.infodesire.v20.util;

import com.infodesire.v20.J;

import java.util.ArrayList;
import java.util.List;

public class IncludeExclude {

    /** The part of a rule key that matches any value. */
    public static final Object ANY = new Object() {
        @Override
        public String toString() {
            return "*";
        }
    };

    private final List<SimpleCompoundKey> rules = new ArrayList<SimpleCompoundKey>();
    private final List<Boolean> includes = new ArrayList<Boolean>();

    public void include( SimpleCompoundKey key ) {
        rules.add( key );
        includes.add( true );
    }

    public void exclude( SimpleCompoundKey key ) {
        rules.add( key );
        includes.add( false );
    }

    /** Whether the key is included: some include rule matches it and no exclude rule does. */
    public boolean evaluate( SimpleCompoundKey key ) {
        boolean included = false;
        for( int i = 0; i < rules.size(); i++ ) {
            if( matches( rules.get( i ), key ) ) {
                if( !includes.get( i ) ) {
                    return false;
                }
                included = true;
            }
        }
        return included;
    }

    private static boolean matches( SimpleCompoundKey rule, SimpleCompoundKey key ) {
        if( rule.parts.length != key.parts.length ) {
            return false;
        }
        for( int i = 0; i < rule.parts.length; i++ ) {
            if( rule.parts[ i ] != ANY && !J.equal( rule.parts[ i ], key.parts[ i ] ) ) {
                return false;
            }
        }
        return true;
    }

}
