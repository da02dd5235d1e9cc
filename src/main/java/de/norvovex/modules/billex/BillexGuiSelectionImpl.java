/*
 * Fixes the invoice, the cancel flag and the context at construction and returns them unchanged;
 * nothing is checked, so a null argument reaches BillexModule.export as it is.
 */
package de.norvovex.modules.billex;

import com.infodesire.v20.document.Document;

import de.norvovex.modules.export.ExportContext;

public class BillexGuiSelectionImpl implements BillexGuiSelection {

  private final Document invoice;

  private final boolean cancel;

  private final ExportContext context;

  public BillexGuiSelectionImpl( Document invoice, boolean cancel, ExportContext context ) {
    this.invoice = invoice;
    this.cancel = cancel;
    this.context = context;
  }

  public Document getInvoice() {
    return invoice;
  }

  public boolean isCancel() {
    return cancel;
  }

  public ExportContext getContext() {
    return context;
  }

}
