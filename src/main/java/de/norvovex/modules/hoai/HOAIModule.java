/*
 * Implements Module under the name Hoai; insert, update and delete are left empty, so document
 * changes passed to it have no effect here.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.document.Document;

/**
 * The HOAI module (fees after the German fee scale for architects and engineers). Registered, it
 * turns on the HOAI parts of project creation, state creation and the print-outs; its settings
 * are in the configuration document Module/Hoai. It does not watch documents.
 */
public class HOAIModule implements Module {

  public static final String MODULE_NAME = "Hoai";


  public String getName() {
    return MODULE_NAME;
  }


  public void insert( Document document ) {
  }


  public void update( Document document ) {
  }


  public void delete( Document document ) {
  }
}
