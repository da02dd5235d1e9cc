/*
 * Handles opening and closing byte-stream sources so that subclasses only parse. read opens the
 * source's stream, passes it to readStream and closes it whatever the outcome.
 */
package de.norvovex.importer.reader;

import com.infodesire.v20.document.Value;

import de.norvovex.importer.ImportException;
import de.norvovex.importer.ImportSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reader for sources that are read as a byte stream, such as files.
 */
public abstract class StreamReader implements Reader {

    /**
     * Opens the source, reads it with readStream and closes it again.
     */
    @Override
    public List<Map<String, Value>> read( ImportSource source ) throws ImportException {

        InputStream stream = source.openStream();
        try {

            return readStream( stream );

        } finally {

            try {

                // Ignoring a close failure keeps it from hiding an exception that readStream
                // threw.
                stream.close();

            } catch ( IOException e ) {

                // the rows are read already

            }

        }

    }

    public abstract List<Map<String, Value>> readStream( InputStream stream ) throws ImportException;

}
