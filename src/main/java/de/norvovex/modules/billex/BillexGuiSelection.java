/*
 * Input of BillexModule.export: the invoice to book, whether to book its cancellation instead, and
 * the context whose Percentage scales the amount.
 */
package de.norvovex.modules.billex;

import com.infodesire.v20.document.Document;

import de.norvovex.modules.export.ExportContext;

/**
 * What the user chose to export: one invoice, whether its earlier export is cancelled, and the
 * values handed to the export.
 */
public interface BillexGuiSelection {

  Document getInvoice();

  boolean isCancel();

  ExportContext getContext();

}
