/*
 * Lets a protocol entry pick related project issues. findRelatedIssues queries every ProjectIssue
 * of the protocol's project and opens a standard multi-select over them. IncludeIssues then adds
 * the chosen issues to the entry's "RelatedIssues" collection, checking each one first. Rejected
 * additions are reported in a dialog, and the view is redisplayed after each include.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentField;
import com.infodesire.v20.document.util.CollectionReturnCode;
import com.infodesire.v20.document.util.DocumentUtils;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.cgi.ServletApplication;
import com.infodesire.v20.gui.multiselect.IncludeTarget;
import com.infodesire.v20.gui.multiselect.MultiSelectUtils;
import com.infodesire.v20.gui.multiselect.StaticCollectionMultiSelect;
import com.infodesire.v20.locale.LocalizedString;

import java.awt.event.ActionEvent;

public class ActionListener_ProtocolEntry extends DefaultViewActionListener {

	/**
	 * Empty hook; creating the view needs no extra setup here.
	 */
	public void afterViewCreation(ActionEvent actionEvent, View view) throws Exception {
	}

	public void findRelatedIssues(ActionEvent actionEvent, View view) throws Exception {
		Application application = view.getApplication();
		Document document = view.getDocument();
		DocumentField field = document.getField("RelatedIssues");
		int fieldIndex = document.getIndex("RelatedIssues");
		Query query = Query.create(false, "ProjectIssue");
		// The project is reached through the path "Protocol.Project", that is, via the protocol
		// this entry belongs to.
		query.add(Query.exp("Project", "=", document.getLinkedValue(null, "Protocol.Project", false, false)));
		ValueList issues = application.perform(query).getCollection();
		StaticCollectionMultiSelect selection = new StaticCollectionMultiSelect(new LocalizedString(null, document.getCaption("RelatedIssues")), issues, application);
		// The cast requires the application to be a ServletApplication; any other kind fails with
		// a ClassCastException.
		MultiSelectUtils.createStandardSelector((ServletApplication) application, field, new IncludeIssues(view, document, field, fieldIndex), view, selection);
	}

	/**
	 * Target for the multi-select: receives the chosen issues and adds them to the entry's
	 * "RelatedIssues" field, which is identified by its field index and field properties.
	 */
	class IncludeIssues implements IncludeTarget {

		private View view;
		private Document document;
		private DocumentField field;
		private int fieldIndex;

		public IncludeIssues(View view, Document document, DocumentField field, int fieldIndex) {
			this.view = view;
			this.document = document;
			this.field = field;
			this.fieldIndex = fieldIndex;
		}

		/**
		 * The selector may call include repeatedly during one selection session.
		 */
		public boolean allowMultipleIncludes() {
			return true;
		}

		/**
		 * Adds one issue only if checkAdd accepts it against the field's properties; otherwise
		 * shows the refusal message.
		 */
		public void include(Value value) {
			ValueList collection = document.collectionValue("RelatedIssues");
			CollectionReturnCode returnCode = DocumentUtils.checkAdd(collection, document, fieldIndex, value, false, field.getProperties());
			if(returnCode == CollectionReturnCode.OK) {
				collection.add(value);
			} else {
				view.showDialog(new ViewDialog((byte) 2, returnCode.createMessage(field.getProperties()).toString(document.getApplication()), null));
			}
			view.redisplay();
		}

		/**
		 * Adds every accepted value and shows at most one dialog, carrying the code of the last
		 * rejected value. Example: of three values, only the second rejected, so the first and
		 * third are added and one message appears. Each check sees the values added earlier in the
		 * same batch.
		 */
		public void include(ValueList values) {
			ValueList collection = document.collectionValue("RelatedIssues");
			CollectionReturnCode returnCode = CollectionReturnCode.OK;
			for(Value newValue : values) {
				CollectionReturnCode currentReturnCode = DocumentUtils.checkAdd(collection, document, fieldIndex, newValue, false, field.getProperties());
				if(currentReturnCode == CollectionReturnCode.OK) {
					collection.add(newValue);
				} else {
					returnCode = currentReturnCode;
				}
			}
			if(returnCode != CollectionReturnCode.OK) {
				view.showDialog(new ViewDialog((byte) 2, returnCode.createMessage(field.getProperties()).toString(document.getApplication()), null));
			}
			view.redisplay();
		}

		/**
		 * Returns null when the field has no CaptionsCategory property.
		 */
		public String getCaptionsCategory() {
			Value captionsCategory = document.getProperty(fieldIndex, "CaptionsCategory");
			return captionsCategory == null ? null : captionsCategory.stringValue();
		}
	}
}
