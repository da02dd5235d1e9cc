/*
 * Reads the export settings from the wrapped document on every call, so changes to that document
 * show at once. exists() is false only for a null document. The getters would then fail, so
 * callers check exists() first, as BillexModule does.
 */
package de.norvovex.modules.billex;

import com.infodesire.v20.document.Document;

/**
 * A billing export configuration read from a config document of type "Billex": its Name, the
 * folder ExportPath that the export file goes to, and AmountField, the invoice field that keeps
 * the amount exported last.
 */
public class DocumentBasedBillexConfig {

  private final Document document;

  public DocumentBasedBillexConfig( Document document ) {
    this.document = document;
  }

  public boolean exists() {
    return document != null;
  }

  public String getName() {
    return document.stringValue( "Name" );
  }

  public String getExportPath() {
    return document.stringValue( "ExportPath" );
  }

  public String getAmountField() {
    return document.stringValue( "AmountField" );
  }

}
