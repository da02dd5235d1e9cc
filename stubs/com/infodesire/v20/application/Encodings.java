// Stand-in for the host framework (com.infodesire.v20): character sets and writers in them.
package com.infodesire.v20.application;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets and writers in them.
 */
public class Encodings {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /** A buffered writer to the file (made or overwritten) in the character set. */
    public static Writer createWriter( File file, Charset charset ) throws IOException {
        return new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file ), charset ) );
    }
}
