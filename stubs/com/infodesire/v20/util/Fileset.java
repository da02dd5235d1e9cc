// Stand-in for the host framework (com.infodesire.v20): a set of files shown or offered together.
package com.infodesire.v20.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Fileset {

    private final boolean deletable;
    private final List<File> files = new ArrayList<File>();

    /** deletable: the user may delete files of the set. */
    public Fileset( boolean deletable ) {
        this.deletable = deletable;
    }

    public void add( File file ) {
        files.add( file );
    }

    public List<File> getFiles() {
        return files;
    }

    public boolean isDeletable() {
        return deletable;
    }

}
