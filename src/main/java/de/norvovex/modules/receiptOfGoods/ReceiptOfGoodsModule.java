/*
 * Registers the receipt of goods module with the application; it holds no state and only supplies
 * its name.
 */
package de.norvovex.modules.receiptOfGoods;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.components.impl.SimpleModule;

/**
 * The receipt of goods module, registered with the application under the name
 * "ReceiptOfGoods". Its presence alone makes foreign invoice lines compare their amounts with the
 * linked receipt of goods lines (see ForeignInvoiceUtil).
 */
public class ReceiptOfGoodsModule extends SimpleModule {

	/**
	 * Shared name: callers check for the module under this constant.
	 */
	public static final String MODULE_NAME = "ReceiptOfGoods";

	public ReceiptOfGoodsModule( Application application ) {
		super( application, null );
	}

	public String getName() {
		return MODULE_NAME;
	}
}
