// Stand-in for the host framework (com.infodesire.v20): a file named by path.
package com.infodesire.v20.util.file;

import java.io.File;

public class EasyFile {

    private final File file;

    public EasyFile( File file ) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

}
