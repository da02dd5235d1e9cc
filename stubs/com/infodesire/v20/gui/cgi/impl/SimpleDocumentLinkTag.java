// Stand-in for the host framework (com.infodesire.v20): a link to a document as the web front end shows it.
package com.infodesire.v20.gui.cgi.impl;

import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.gui.cgi.ServletApplication;

/**
 * Shows the document's text (by default the link as text), optionally with type and icon.
 */
public class SimpleDocumentLinkTag {

	/**
	 * The text part of the tag.
	 */
	public static class Text {

		private String text;

		public Text( String text ) {
			this.text = text;
		}

		public void setText( String text ) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	protected ServletApplication application;
	protected DocumentLink documentLink;
	protected Text text;
	protected boolean showDocumentType = true;
	protected boolean showIcon = true;

	public SimpleDocumentLinkTag( ServletApplication application, DocumentLink documentLink ) {
		this.application = application;
		this.documentLink = documentLink;
		this.text = new Text( String.valueOf( documentLink ) );
	}

	public DocumentLink getDocumentLink() {
		return documentLink;
	}

	public void setShowDocumentType( boolean showDocumentType ) {
		this.showDocumentType = showDocumentType;
	}

	public void setShowIcon( boolean showIcon ) {
		this.showIcon = showIcon;
	}

	@Override
	public String toString() {
		return "link:" + text.getText();
	}
}
