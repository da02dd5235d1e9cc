// Stand-in for the host framework (com.infodesire.v20): what the front end reloads after an action.
package com.infodesire.v20.ajax;

public enum ReloadInfo {
	/** Nothing. */
	None,
	/** The changed parts of the page. */
	Partial,
	/** The whole page is submitted and built again. */
	Submit
}
