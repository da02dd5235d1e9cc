/*
 * Turns a view's document into an RTF file: print fills the template through a TemplateReplacer,
 * and designTemplate copies the template unchanged. Both read the template named by
 * getTemplateFile and write into the current user's folder below charts. They then open a download
 * window for that folder. A replacer and a PlaceholderCalculation may be set beforehand; print
 * creates a replacer on the document when none was set.
 */
package de.norvovex.project.printing;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.DownloadableFileset;
import com.infodesire.v20.util.FilesetView;
import com.infodesire.v20.util.StringUtils;
import com.infodesire.v20.util.TemplateReplacer;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Prints the document of a view through an RTF template.
 * <p>
 * The template of a document type is named by the system property "&lt;type&gt;Template" (for
 * example ProjectReportDialogTemplate), relative to the working directory; without it the file
 * templates/&lt;type&gt;.rtf is used. The result goes to charts/&lt;user&gt;/ and is offered for
 * download in a new window.
 */
public class SimplePrinter {

    private View view;
    private Application application;
    private Document document;
    /**
     * Optional; set it before print to use a prepared replacer.
     */
    private TemplateReplacer templateReplacer;
    private PlaceholderCalculation placeholderCalculation;

    public SimplePrinter( View view ) {
        this.view = view;
        this.application = view.getApplication();
        this.document = view.getDocument();
    }


    public void setTemplateReplacer( TemplateReplacer templateReplacer ) {
        this.templateReplacer = templateReplacer;
    }


    public void setPlaceholderCalculation( PlaceholderCalculation placeholderCalculation ) {
        this.placeholderCalculation = placeholderCalculation;
    }


    /**
     * Fills the template (the placeholder calculation first sets its values) and writes the
     * result as &lt;type&gt;_&lt;document&gt;.rtf.
     */
    public void print() throws IOException {
        if ( templateReplacer == null ) {
            templateReplacer = new TemplateReplacer( document );
        }
        // The calculation must run before apply, so that its values are in the replacer when the
        // template is filled.
        if ( placeholderCalculation != null ) {
            placeholderCalculation.calculate( templateReplacer );
        }
        String text = readTemplate();
        // The display name is purified so it can serve as a file name; printing the same document
        // again overwrites the earlier file.
        String fileName = document.getType() + "_" + StringUtils.purifyFileName( document.getDisplayName( false ) ) + ".rtf";
        write( fileName, templateReplacer.apply( text ) );
        show( fileName, "Print" );
    }


    /**
     * Offers the template itself for download, so that it can be designed; the placeholders the
     * template may use are the ones the replacer was given.
     */
    public void designTemplate() throws IOException {
        // The name is the same every time for a type, so a new design download replaces the
        // previous one in the user's folder.
        String fileName = document.getType() + "_Template.rtf";
        write( fileName, readTemplate() );
        show( fileName, "Design template" );
    }


    /**
     * The template file of the document's type.
     */
    public File getTemplateFile() {
        String name = null;
        Value property = application.getSystemProperty( document.getType() + "Template" );
        if ( property != null && !property.isNull() ) {
            name = property.stringValue();
        }
        // An empty property counts as unset. Example: type ProjectReportDialog without the
        // property gives templates/ProjectReportDialog.rtf.
        if ( name == null || name.length() == 0 ) {
            name = "templates" + File.separatorChar + document.getType() + ".rtf";
        }
        // The name is always placed below the working directory, even when the property holds a
        // full path.
        return new File( Fullname.fullname( "." ) + File.separatorChar + name );
    }


    private String readTemplate() throws IOException {
        // ISO-8859-1 maps each byte to one character and back, so the template's bytes, RTF
        // escapes included, come out unchanged when write encodes the same way.
        return new String( Files.readAllBytes( getTemplateFile().toPath() ), StandardCharsets.ISO_8859_1 );
    }


    /**
     * The user's folder below charts, named after the current user's employee key.
     */
    private String getUserFolder() {
        // Falls back to default when there is no Projectile component or no current user; spaces
        // become underscores before the name is purified.
        String userName = "default";
        Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
        if ( projectile != null && projectile.getUser() != null ) {
            userName = projectile.getUser().stringValue( "Employee" ).replace( ' ', '_' );
        }
        return StringUtils.purifyFileName( userName );
    }


    private void write( String fileName, String text ) throws IOException {
        File folder = new File( Fullname.fullname( "." ) + File.separatorChar + "charts" + File.separatorChar + getUserFolder() );
        // mkdirs creates the folder on first use and does nothing when it already exists.
        folder.mkdirs();
        Files.write( new File( folder, fileName ).toPath(), text.getBytes( StandardCharsets.ISO_8859_1 ) );
    }


    private void show( String fileName, String caption ) {
        // The fileset path has to name the same folder that write used, which is why both call
        // getUserFolder.
        DownloadableFileset fileset = new DownloadableFileset( "$charts/" + getUserFolder(), application, false );
        fileset.add( fileName );
        application.show( new FilesetView( application, application.getCaption( "Application", caption ), fileset, "_new" ) );
    }
}
