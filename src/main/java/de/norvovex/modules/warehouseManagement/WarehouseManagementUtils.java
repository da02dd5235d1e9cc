/*
 * Finds and detaches the ChangeInStock documents that point to an item sheet. findChanges queries
 * by Source link and direction. getAffectedPositions uses it to tell whether the sheet still needs
 * a booking. removeReferenceOnDelete uses it to clear the Source of every change found, in both
 * directions.
 */
package de.norvovex.modules.warehouseManagement;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the warehouse management: a change in stock (document ChangeInStock: Item, Number,
 * Warehouse, Cancellation, Source) books the item of its Source (an item sheet) into stock, or
 * with Cancellation set out again.
 */
public class WarehouseManagementUtils {

	/**
	 * The positions of the item sheet that still await their change in stock: the sheet itself
	 * if it has an item and no change in stock of that direction (include: a booking, else a
	 * cancellation) has it as Source.
	 */
	public static List<Document> getAffectedPositions(Document itemSheet, boolean include) {
		// The list holds at most the sheet itself.
		List<Document> positions = new ArrayList<Document>();
		// A sheet without an item never needs a change in stock.
		if (!itemSheet.hasValue("Item") || itemSheet.getValue("Item").isNull()) {
			return positions;
		}
		// Any existing change of the asked direction counts, whatever its quantity or warehouse.
		if (findChanges(itemSheet, include).getDocumentCount() == 0) {
			positions.add(itemSheet);
		}
		return positions;
	}

	/**
	 * After an item sheet was deleted: its changes in stock keep their bookings but lose the link.
	 */
	public static void removeReferenceOnDelete(Document itemSheet) throws DatastoreException, ApplicationException {
		// Bookings first, then cancellations, so every change that points to the sheet is reached.
		for (boolean include : new boolean[] { true, false }) {
			CollectionDocument changes = findChanges(itemSheet, include);
			for (int i = 0; i < changes.getDocumentCount(); i++) {
				Document change = changes.getDocument(i);
				change.setValue("Source", new Value((byte) 8));
				// Each change is saved as soon as its Source is replaced; a failure stops the loop
				// and leaves the later changes linked.
				change.save(true);
			}
		}
	}

	private static CollectionDocument findChanges(Document itemSheet, boolean include) {
		Application application = itemSheet.getApplication();
		Query query = Query.create(false, "ChangeInStock");
		query.add(Query.exp("Source", "=", new Value(itemSheet.createDocumentLink())));
		// Cancellation is the inverse of include: include true finds the bookings (Cancellation
		// false), include false finds the cancellations.
		query.add(Query.exp("Cancellation", "=", new Value(!include)));
		return application.performQuery(query);
	}
}
