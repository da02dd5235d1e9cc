/*
 * Offers all current KHK export files for download. The constructor collects them into a Fileset
 * and shows it in a FilesetView captioned "KHK". All the work happens on construction, and the
 * class has no other members.
 */
package de.norvovex.modules.KHK;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.application.components.InstantiatingComponent;
import com.infodesire.v20.util.Fileset;
import com.infodesire.v20.util.FilesetView;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.collections.iterators.ArrayIterator;

public class DownloadExportFile implements ApplicationComponent, InstantiatingComponent {
  
  public DownloadExportFile( Application application, Projectile projectile ) {
    KHK khk = projectile.getKHK();
    
    Fileset fileset = new Fileset( false );
    
    // Each file is added in the array order returned by getExportFiles.
    for ( Iterator i=new ArrayIterator( khk.getExportFiles() ); i.hasNext(); ) {
      fileset.add( (File)i.next() );
    }
    application.show( new FilesetView( application, "KHK", fileset, "KHK", false, false ) );
  }
  

  
  
}
