/*
 * Import mask for unit documents in the staff-time approver import. It passes its arguments on to
 * ImportView, sets the document type to Unit before setup() runs and defines no custom fields.
 */
package de.norvovex.importer.staff;

import com.infodesire.v20.application.Application;

import de.norvovex.importer.ImportSource;
import de.norvovex.importer.ImportView;
import de.norvovex.importer.Importer;

import java.util.Map;

/**
 * Layout of import mask
 */

public class StaffTimeApproverImportView extends ImportView {

	public StaffTimeApproverImportView(Application application, Importer importer, ImportSource source,  boolean provideDataChanges) {
		super(application, importer, source, provideDataChanges);
		this.documentType = "Unit";

		setup();
	}
	
	protected Map<String, Byte> getCustomFields() {
		return null;
	}

	protected void prepareCustom() {
	}
}
