// Stand-in for the host framework (com.infodesire.v20): a named collection whose entries are (re)filled by code.
package com.infodesire.v20.application.components.impl;

import com.infodesire.v20.document.Value;

/**
 * A named collection whose entries are filled by code (and can be filled again).
 */
public interface ReloadableCollection {

    void add( Value value );
}
