/*
 * For every occupation selected in the generator's "Entries" list, opens an unsaved
 * ProjectwiseOccupation document for the project stored under "CurrentProject". The external and
 * internal hourly prices are copied only when set, so an empty source price leaves the target
 * field untouched. Note and description are copied as they are, empty values included.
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

public class ActionListener_ProjectwiseOccupationGenerator implements ExtendedActionListener {

    @Override
    public void actionPerformed(ActionEvent e) throws Exception {
        View view = (View) e.getSource();
        Application application = view.getApplication();
        Document generator = view.getDocument();

        ValueList occupations = generator.collectionValue("Entries");
        DocumentLink project = (DocumentLink) application.getData("CurrentProject");

        for (int i= 0; i < occupations.size(); i++) {
            // Unselected entries are skipped; with nothing selected, no document opens.
            if (!occupations.isSelected(i)) continue;
            Document projectwise =
                    application.createDocument("ProjectwiseOccupation");
            projectwise.setValue("Project", new Value(project));
            projectwise.setValue("Occupation", new Value(occupations.get(i).documentLinkValue()));
            Document occ = occupations.get(i).documentLinkValue().getDocument();
            // The price is copied as a fresh double value rather than by sharing the source Value.
            if (!occ.getValue("HourlyPrice").isNull()) {
                projectwise.setValue("HourlyPrice", new Value(occ.doubleValue("HourlyPrice")));
            }

            if (!occ.getValue("HourlyPriceInternal").isNull()) {
                projectwise.setValue("HourlyPriceInternal", new Value(occ.doubleValue("HourlyPriceInternal")));
            }

            projectwise.setValue("Note", occ.getValue("Note"));
            projectwise.setValue("Description", occ.getValue("Description"));

            // Each new document gets its own view, so selecting three occupations opens three
            // views.
            BorderView temp = new BorderView(application);
            temp.setDocument(projectwise);
            temp.install((byte) 0, true, false);
            application.showView(temp);
        }

    }
}
