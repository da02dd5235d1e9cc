// Stand-in for the host framework (com.infodesire.v20): the severity of a message shown to the user.
package com.infodesire.v20.ajax;

public enum Severity {
	Info, Warning, Error
}
