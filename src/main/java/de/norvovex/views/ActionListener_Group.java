/*
 * Handles actions on group documents. Every event is handed to an ActionListenerHelper created
 * with this listener. The public methods either show all general access rights for the
 * application, or sort three link collections of the group and redisplay the view.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessUtils;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.ValueComparator;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.util.ActionListenerHelper;

import java.awt.event.ActionEvent;

/**
 * The action listener implementation for groups.
 */
public class ActionListener_Group
        implements ExtendedActionListener
    {
	private ActionListenerHelper actionHelper = new ActionListenerHelper(this);
	
	public ActionListener_Group() {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) throws Exception
	    {
		actionHelper.handle(e);
	    }
	
	public void showAllGeneralAccessRights(ActionEvent e, View view) {
		Application application = view.getApplication();
		AccessUtils.showAllGeneralAccessRights(application);
	}
	
	public void sortDocuments(ActionEvent e, View view) {
		Document group = view.getDocument();
		Application application = group.getApplication();
		// One comparator, built for "Document" values, orders all three collections.
		ValueComparator comp = new ValueComparator(application, "Document");
		ValueList col = group.collectionValue("RelativeOfTemplates");
		col.sort(comp);
		// Each collection is sorted in place and then its field is marked changed, so the new
		// order counts as a modification of the group.
		group.getValue("RelativeOfTemplates").setChanged();
		col = group.collectionValue("FriendOfTemplates");
		col.sort(comp);
		group.getValue("FriendOfTemplates").setChanged();
		col = group.collectionValue("CreatableDocuments");
		col.sort(comp);
		group.getValue("CreatableDocuments").setChanged();
		// The view is redisplayed once, after all three sorts, so it shows the new order.
		view.redisplay();
	}
    }
