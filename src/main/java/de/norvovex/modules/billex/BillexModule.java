/*
 * Turns one selected invoice into an appended CSV booking line and records the amount on the
 * invoice. export first checks the configuration and takes the amount either from the invoice or
 * from the last recorded export. It then writes the line, notes the file in the transcript and
 * finally stores the amount in the configured field.
 */
package de.norvovex.modules.billex;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Billing export: writes an invoice as one booking line (";"-separated: invoice id, invoice
 * date, amount, "C" for a cancellation) to the export file ExportPath/Name.csv of the
 * configuration. The amount is the invoice's InvoiceAmount times the context's "Percentage" / 100
 * (the whole amount without a percentage); a cancellation books back the amount exported last.
 * The exported amount is kept in the invoice's AmountField (0 after a cancellation).
 */
public class BillexModule {

  private final Application application;

  private final DocumentBasedBillexConfig config;

  public BillexModule( Application application, DocumentBasedBillexConfig config ) {
    this.application = application;
    this.config = config;
  }

  public void export( BillexGuiSelection selection ) throws BillexException {
    if ( !config.exists() ) {
      throw new BillexException( "no billing export configuration" );
    }
    Document invoice = selection.getInvoice();
    String amountField = config.getAmountField();
    // keep needs a configured AmountField that the invoice actually has; without it a cancellation
    // books 0.00 and nothing is stored.
    boolean keep = amountField != null && invoice.hasValue( amountField );
    double amount;
    if ( selection.isCancel() ) {
      // Example: a last export of 50 gives -50.00, and an empty field gives 0.00.
      amount = keep && !invoice.getValue( amountField ).isNull() ? -invoice.doubleValue( amountField ) : 0.0;
    } else {
      amount = invoice.getValue( "InvoiceAmount" ).isNull() ? 0.0 : invoice.doubleValue( "InvoiceAmount" );
      Value percentage = selection.getContext().getProperties().get( "Percentage" );
      if ( percentage != null && !percentage.isNull() ) {
        // Example: an InvoiceAmount of 200 with Percentage 25 gives 50.00; a missing or empty
        // Percentage keeps 200.
        amount = amount * percentage.doubleValue() / 100.0;
      }
    }
    // Without an ExportPath, the file is placed under Fullname.fullname of the current directory.
    File file = new File( Fullname.fullname( config.getExportPath() == null ? "." : config.getExportPath() ), config.getName() + ".csv" );
    file.getParentFile().mkdirs();
    // The file is opened for appending, so each export adds a line and earlier lines stay;
    // Locale.ROOT keeps a decimal point, as in 50.00.
    try ( Writer out = new OutputStreamWriter( new FileOutputStream( file, true ), "UTF-8" ) ) {
      out.write( invoice.getId() + ";" + invoice.getValue( "InvoiceDate" ).toString() + ";"
          + String.format( java.util.Locale.ROOT, "%.2f", amount ) + ";" + ( selection.isCancel() ? "C" : "" ) + "\n" );
    } catch ( IOException ex ) {
      throw new BillexException( "cannot write " + file, ex );
    }
    application.transcript( "file", file.getPath() );
    // The line is already written before the invoice is saved, so a failed save leaves the booking
    // in the file.
    if ( keep ) {
      invoice.setValue( amountField, new Value( selection.isCancel() ? 0.0 : amount ) );
      try {
        invoice.save( true );
      } catch ( Exception ex ) {
        throw new BillexException( "cannot save " + invoice.getType(), ex );
      }
    }
  }

}
