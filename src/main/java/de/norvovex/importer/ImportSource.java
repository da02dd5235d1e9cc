/*
 * Describes an import source as one of two kinds, set by the constructor used: a file, whose
 * fields for the datastore stay null, or a document type of an application, whose file stays null.
 * Readers open a file source with openStream and read a datastore source through getApplication
 * and getDocumentType. toString names either kind in the mask and in error messages.
 */
package de.norvovex.importer;

import com.infodesire.v20.application.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the rows of an import come from: a file, read by a stream reader, or the documents of one
 * type in the application's datastore, read by the datastore reader.
 */
public class ImportSource {

    private File file;
    private Application application;
    private String documentType;

    /**
     * A file source.
     */
    public ImportSource( File file ) {

        this.file = file;

    }

    /**
     * A datastore source: every document of the given type is one row.
     */
    public ImportSource( Application application, String documentType ) {

        this.application = application;
        this.documentType = documentType;

    }

    public File getFile() {

        return file;

    }

    public Application getApplication() {

        return application;

    }

    public String getDocumentType() {

        return documentType;

    }

    /**
     * Opens the file of a file source. The caller closes the stream.
     */
    public InputStream openStream() throws ImportException {

        // A datastore source has no file, so asking it for a stream fails with an ImportException
        // instead of returning a stream.
        if ( file == null ) {

            throw new ImportException( "The import source " + this + " is not a file." );

        }

        try {

            // A missing or unreadable file raises an IOException, which becomes an ImportException
            // naming the path.
            return new FileInputStream( file );

        } catch ( IOException e ) {

            throw new ImportException( "Cannot open the import file " + file.getPath() + ": " + e.getMessage(), e );

        }

    }

    /**
     * The file path, or the document type of a datastore source.
     */
    @Override
    public String toString() {

        // The file wins when it is set; the datastore text is used only when it is not.
        return file != null ? file.getPath() : "Datastore: " + documentType;

    }

}
