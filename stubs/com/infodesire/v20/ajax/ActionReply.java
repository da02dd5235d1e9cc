// Stand-in for the host framework (com.infodesire.v20): the reply of an action to the front end: what to reload and a message.
package com.infodesire.v20.ajax;

public class ActionReply {

	private final ReloadInfo reloadInfo;
	private final String message;
	private final Severity severity;

	public ActionReply( ReloadInfo reloadInfo, String message, Severity severity ) {
		this.reloadInfo = reloadInfo;
		this.message = message;
		this.severity = severity;
	}

	public ReloadInfo getReloadInfo() {
		return reloadInfo;
	}

	public String getMessage() {
		return message;
	}

	public Severity getSeverity() {
		return severity;
	}

	@Override
	public String toString() {
		return "reply " + reloadInfo + ( message == null ? "" : " " + severity + ": " + message );
	}
}
