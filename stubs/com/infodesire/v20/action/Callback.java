// Stand-in for the host framework (com.infodesire.v20): code run when a command made by Callbacks.format arrives.
package com.infodesire.v20.action;

public interface Callback {

	public void callback();
}
