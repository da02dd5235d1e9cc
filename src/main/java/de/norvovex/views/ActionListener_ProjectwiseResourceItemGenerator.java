/*
 * For every resource item selected in the generator's "Entries" list, opens an unsaved
 * ProjectwiseResourceItem document for the project stored under "CurrentProject". It copies the
 * external and internal prices, note and description from the item, and each document opens in its
 * own view.
 */
package de.norvovex.views;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.view.BorderView;

import java.awt.event.ActionEvent;

public class ActionListener_ProjectwiseResourceItemGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application application = view.getApplication();
        Document generator = view.getDocument();

        ValueList resourceItems = generator.collectionValue("Entries");
        DocumentLink project = (DocumentLink) application.getData("CurrentProject");

        for (int i= 0; i < resourceItems.size(); i++) {
            // Unselected entries are skipped; with nothing selected, no view opens.
            if (!resourceItems.isSelected(i)) continue;
            Document projectwise = application.createDocument("ProjectwiseResourceItem");
            projectwise.setValue("Project", new Value(project));
            projectwise.setValue("ResourceItem", new Value(resourceItems.get(i).documentLinkValue()));
            Document resourceItem = resourceItems.get(i).documentLinkValue().getDocument();
            // Unlike the occupation generator, the prices are copied without an empty check, each
            // converted through doubleValue into a new Value.
            projectwise.setValue("PriceExternal", new Value(resourceItem.doubleValue("PriceExternal")));
            projectwise.setValue("PriceInternal", new Value(resourceItem.doubleValue("PriceInternal")));
            projectwise.setValue("Note", resourceItem.getValue("Note"));
            projectwise.setValue("Description", resourceItem.getValue("Description"));
            // One view per document, so three selected items open three views.
            BorderView temp = new BorderView(application);
            temp.setDocument(projectwise);
            temp.install((byte) 0, true, false);
            application.showView(temp);
        }

    }
}
