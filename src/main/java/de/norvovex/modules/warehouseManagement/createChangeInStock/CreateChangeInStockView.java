/*
 * A dialog view that pre-fills a ChangeInStock from an item sheet and saves it on Create. show
 * builds the document and the form, then registers the view itself as action listener.
 * actionPerformed saves the change, closes the view and forwards the after-command to every open
 * view of the item sheet.
 */
package de.norvovex.modules.warehouseManagement.createChangeInStock;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.ButtonComponent;

import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * Books an item sheet into stock (include) or out again: shows a new ChangeInStock for the sheet's
 * item and quantity (Number: the sheet's Number * Number2 * Number3), where the user picks the Warehouse. "Create"
 * saves it, closes the view and sends the after-command to the item sheet's open views, whose
 * listener then sets the sheet's WarehouseStatus.
 */
public class CreateChangeInStockView extends View implements ExtendedActionListener {

	/**
	 * The sheet the change is built from; its views are told once the change is saved.
	 */
	private final Document itemSheet;

	/**
	 * The command sent to the sheet's views after a successful save.
	 */
	private final String afterCommand;

	/**
	 * True books into stock and false cancels; it sets the Cancellation flag and picks the
	 * caption.
	 */
	private final boolean include;

	public CreateChangeInStockView(Application application, Document itemSheet, String afterCommand, boolean include) {
		super(application);
		this.itemSheet = itemSheet;
		this.afterCommand = afterCommand;
		this.include = include;
	}

	public void show() {
		Application application = getApplication();
		Document change = application.createDocument("ChangeInStock");
		change.setValue("Item", itemSheet.getValue("Item"));
		// The quantity is the product of the sheet's three numbers, so 2, 3 and 4 give 24.
		change.setValue("Number", itemSheet.doubleValue("Number") * itemSheet.doubleValue("Number2") * itemSheet.doubleValue("Number3"));
		change.setValue("Cancellation", !include);
		// WarehouseManagementUtils later queries this Source link to see that the sheet was
		// handled.
		change.setValue("Source", itemSheet.createDocumentLink());
		setDocument(change);
		setCaption(application.getCaption("Warehouse", include ? "Include into stock" : "Cancel from stock"));
		// Only Item, Number and Warehouse are shown; Cancellation and Source are set above and
		// cannot be edited here.
		createViewComponent((byte) 3, "Item", 0, 0, 1, 1);
		createViewComponent((byte) 3, "Number", 0, 1, 1, 1);
		createViewComponent((byte) 3, "Warehouse", 0, 2, 1, 1);
		ButtonComponent create = (ButtonComponent) createViewComponent((byte) 2, "Create", 0, 3, 1, 1);
		create.setCaption(application.getCaption("Warehouse", "Create"));
		// The button's action reaches actionPerformed with the command Create.
		create.setOnAction("actionEvent:Create");
		setActionListener(this);
		application.show(this);
	}

	public void actionPerformed(ActionEvent e) throws Exception {
		// Every other command is ignored.
		if (!e.getActionCommand().equals("Create")) {
			return;
		}
		Application application = getApplication();
		// When saving fails, the view stays open so the user can correct the change, and no view
		// is told.
		if (!getDocument().save(false, true)) {
			return;
		}
		// The dialog closes before the sheet's views run the after-command.
		application.close(this);
		Set<View> views = application.getViewManager().getViewsForDocument(new DocumentLink(itemSheet));
		for (View view : views) {
			// Views without a listener are skipped.
			if (view.getActionListener() != null) {
				view.getActionListener().actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, afterCommand));
			}
		}
	}
}
