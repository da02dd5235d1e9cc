package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * A business object wraps the core document described by a BOB template.
 */
public interface BusinessObject
{
	/**
	 * The wrapped document.
	 */
	public Document getBobData();

	/**
	 * The application the wrapped document belongs to.
	 */
	public Application getApplication();
}
