/*
 * Builds one booking line from a receipt document and the Datev customization and writes it to
 * DATEV_Buchungsstapel.csv. dokumentBuchen resolves the accounts, checks the date and formats the
 * amount and the date. It then appends to the file or replaces it. text reads optional fields as
 * null.
 */
package de.norvovex.modules.datev;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes bookings of receipts into the DATEV booking file (semicolon separated:
 * amount;S/H;account;counter account;receipt date DDMM;receipt;text). The accounts and the
 * folder come from the "Datev" customization (Account, CounterAccount, ExportPath); the
 * document's own DatevCostAccount wins over Account.
 */
public class DatevExport {

	public static final String FILE_NAME = "DATEV_Buchungsstapel.csv";

	/**
	 * Books the document (cancel: the reverse booking, H instead of S). With append the
	 * booking is added to the file, otherwise the file is written anew.
	 */
	public static void dokumentBuchen(Document document, boolean cancel, boolean append) throws DatevException {
		Application application = document.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		Document config = projectile.getCustomization("Datev");

		String account = text(document, "DatevCostAccount");
		if (account == null) {
			account = text(config, "Account");
		}
		String counterAccount = text(config, "CounterAccount");
		// Both accounts are required; if either is missing, this throws before anything is
		// written.
		if (account == null || counterAccount == null) {
			throw new DatevException("No DATEV account set for $0".replace("$0", document.getDisplayName(false)));
		}
		if (document.getValue("Date").isNull()) {
			throw new DatevException("Receipt without date cannot be booked");
		}
		// Locale.GERMANY gives a decimal comma without grouping, so 1234.5 becomes 1234,50.
		String amount = String.format(Locale.GERMANY, "%.2f", document.doubleValue("AmountTotal"));
		// Only day and month are written, so 5 March becomes 0503.
		String date = new SimpleDateFormat("ddMM").format(document.dateValue("Date").getTime());
		// Semicolons in the display name become commas so the text never adds a column; lines end
		// in CR LF.
		String line = amount + ";" + (cancel ? "H" : "S") + ";" + account + ";" + counterAccount + ";" + date + ";"
				+ document.getId() + ";" + document.getDisplayName(false).replace(';', ',') + "\r\n";

		String path = text(config, "ExportPath");
		// Without an ExportPath, the file goes to a datev folder below Fullname.fullname of the
		// current directory.
		File folder = new File(path != null ? path : Fullname.fullname(".") + File.separator + "datev");
		folder.mkdirs();
		File file = new File(folder, FILE_NAME);
		// With append false the file is truncated, leaving only this booking; ISO-8859-1 writes
		// characters outside Latin-1 as replacements.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.ISO_8859_1)) {
			out.write(line);
		} catch (IOException ex) {
			throw new DatevException("DATEV file cannot be written: " + file);
		}
	}

	private static String text(Document document, String field) {
		// A missing field, a null value and empty text all read as null, so callers can fall back
		// with a single check.
		if (!document.hasValue(field) || document.getValue(field).isNull()) {
			return null;
		}
		String text = document.stringValue(field);
		return text.length() == 0 ? null : text;
	}
}
