/*
 * Marks warehouse management as present in the application by its name; its document callbacks do
 * nothing.
 */
package de.norvovex.modules.warehouseManagement;

import com.infodesire.v20.application.components.Module;
import com.infodesire.v20.document.Document;

/**
 * The warehouse management module. Registered, item sheets are booked into and out of stock
 * through ChangeInStock documents (see CreateChangeInStockView). It does not watch documents.
 */
public class WarehouseManagementModule implements Module {

	/**
	 * The name returned by getName, used to find the module.
	 */
	public static final String MODULE_NAME = "WarehouseManagement";

	public String getName() {
		return MODULE_NAME;
	}

	/**
	 * Empty: insert, update and delete of documents are not observed.
	 */
	public void insert(Document document) {
	}

	public void update(Document document) {
	}

	public void delete(Document document) {
	}
}
