/*
 * Wraps an Action document and offers a static helper that unlinks every Action referencing a
 * given offer or confirmation header document. Each such Action gets its reference field cleared,
 * is marked Checked and is saved.
 */
package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.datastore.Query;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.template.DocumentTemplate;

public class Action
{
	protected Document action;

	public Action(Document doc)
	{
		this.action = doc;
	}

	public static void removeOfferOrConfirmationReferences(Document actionOrExpense)
	{
		if (actionOrExpense != null)
		{
			Application application = actionOrExpense.getApplication();
			String fieldName = actionOrExpense.getType();
			DocumentTemplate actionTemplate = application.getTemplate("Action");
			// Only documents of type ConfirmationHeader or OfferHeader qualify, and only if the
			// Action template has a field of that name; the type name doubles as the Action field
			// to query and clear. Any other type does nothing.
			if (fieldName != null && (fieldName.equals("ConfirmationHeader") || fieldName.equals("OfferHeader")) && actionTemplate.hasValue(fieldName))
			{
				Query q = Query.create(false, "Action");
				q.add(Query.exp(fieldName, "=", new Value(actionOrExpense.createDocumentLink())));
				CollectionDocument actions = application.perform(q);
				for (int o = 0; o < actions.getDocumentCount(); o++)
				{
					Document act = actions.getDocument(o);
					act.setValue(fieldName, (Value) null);
					act.setValue("Checked", true);
					try
					{
						act.save(true, false);
					}
					catch (DatastoreException e)
					{
						// A failed save is logged and the loop moves on, so one failing action
						// does not stop the rest from being unlinked.
						application.log(e);
					}
					catch (ApplicationException e)
					{
						application.log(e);
					}
				}
			}
		}
	}
}
