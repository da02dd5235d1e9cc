/*
 * Lists the export files of the KHK bookkeeping. getExportFiles reads the directory from the
 * customization at each call and resolves it with Fullname.fullname. It returns the plain files
 * there in name order.
 */
package de.norvovex.modules.KHK;

import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.util.Arrays;

/**
 * The export to the KHK bookkeeping: its files lie in the directory that the customization "KHK"
 * names in ExportDirectory (relative to the installation directory; "khk" if none is set).
 */
public class KHK {

  private Projectile projectile;


  public KHK( Projectile projectile ) {
    this.projectile = projectile;
  }


  /**
   * The current export files, sorted by name; none if the directory does not exist.
   */
  public File[] getExportFiles() {
    Document customization = projectile.getCustomization( "KHK" );
    String directory = "khk";
    if ( customization != null && customization.hasValue( "ExportDirectory" ) && !customization.getValue( "ExportDirectory" ).isNull() ) {
      directory = customization.stringValue( "ExportDirectory" );
    }
    // The File::isFile filter leaves out subdirectories. listFiles returns null when the path is
    // not a readable directory, which is why the empty array follows.
    File[] files = new File( Fullname.fullname( directory ) ).listFiles( File::isFile );
    if ( files == null ) {
      return new File[ 0 ];
    }
    Arrays.sort( files );
    return files;
  }
}
