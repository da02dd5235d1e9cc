/*
 * Asks the user to confirm deleting the KHK export files and deletes them if confirmed. The
 * constructor shows a dialog listing the file names, with actionListenerHelper as its listener. oK
 * and cancel both close that dialog. oK asks the KHK for the export files again instead of using
 * the array stored under "files", so it deletes the files that exist when the user confirms.
 */
package de.norvovex.modules.KHK;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.ApplicationComponent;
import com.infodesire.v20.application.components.InstantiatingComponent;
import com.infodesire.v20.document.DocumentImpl;
import com.infodesire.v20.gui.SimpleInputDialog;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;
import com.infodesire.v20.util.CollectionUtils;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;

import org.apache.commons.collections.iterators.ArrayIterator;

public class ClearExportFile implements ApplicationComponent, InstantiatingComponent {
  
  
  /**
   * Given to the dialog as its action listener, with this component as its target.
   */
  private ActionListenerHelper actionListenerHelper = new ActionListenerHelper( this );
  private KHK khk;


  
  
  public ClearExportFile( Application application, Projectile projectile ) {
    khk = projectile.getKHK();
    
    File []files = khk.getExportFiles();
    // The file names are joined one per line under the question text.
    String fileNames = CollectionUtils.toString( new ArrayIterator( files ), "\n" );
    
    SimpleInputDialog dialog = new SimpleInputDialog( application.getCaption( "Question", "Delete files" ) + ":\n" + fileNames, 
      new DocumentImpl( application ), 
      actionListenerHelper );
    dialog.putData( "files", files );
    
    application.show( dialog );
  }

  
  
  
  
  public void oK( ActionEvent ae, View sender ) {
    for ( Iterator i=new ArrayIterator( khk.getExportFiles() ); i.hasNext(); ) {
      File file = (File)i.next();
      file.delete();
    }
    sender.getApplication().close( sender );
  }
  
  
  

  
  public void cancel( ActionEvent ae, View sender ) {
    sender.getApplication().close( sender );
  }

  
}
