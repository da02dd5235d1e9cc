/*
 * Decides whether the current user may read or change a product document by looking at the
 * document's ModuleHead. The head is loaded, and its access level for the current user is compared
 * with the level needed. Failing that comparison, or failing to load the head, both end in an
 * AccessException with a message.
 */
package de.norvovex.modules.productManagement;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.locale.LocalizedString;

/**
 * The product management's access check, a component the host creates: a document of a product
 * (a ModuleVersion of a ModuleHead) may only be changed by a user who may change the product's
 * module head, and read by one who may read it.
 */
public class ProductAccessManagement {

	/**
	 * Used to load the head, to log failures and to build captions.
	 */
	private final Application application;

	public ProductAccessManagement( Application application ) {
		this.application = application;
	}

	/**
	 * Throws an AccessException when the current user lacks write access (read access when
	 * readOnly) to the document's ModuleHead. A document without a module head is not checked.
	 */
	public void checkAccess( Document document, boolean readOnly ) throws AccessException {
		// A missing ModuleHead field and an empty link both leave the document unchecked.
		DocumentLink headLink = document.hasValue( "ModuleHead" ) ? document.documentLinkValue( "ModuleHead" ) : null;
		if ( headLink == null ) {
			return;
		}
		Document head;
		try {
			head = application.load( headLink );
		}
		catch ( Exception ex ) {
			application.log( ex );
			// A head that cannot be loaded refuses access instead of letting the check pass.
			throw new AccessException( ex.toString() );
		}
		int needed = readOnly ? AccessManager.READ : AccessManager.WRITE;
		// Access levels are compared as numbers, so any level at or above the needed one passes.
		if ( head.getAccess() < needed ) {
			// The message names the module head by its caption and is translated in the
			// ProductManagement group.
			throw new AccessException( new LocalizedString( "ProductManagement", "No access to product module $0",
				application.getCaption( headLink, false ) ).toString( application ) );
		}
	}
}
