/*
 * Two handlers for effort-share views. onConfirm_ChartPeriod turns the chosen period name into
 * start and end times on the document. resetState sets the document's effort state back to open,
 * saves it and refreshes its rights. It then refreshes the rights of every document listed in the
 * EffortShareDetails edit list, if that component exists and holds one. Errors are logged through
 * the application rather than shown, and both handlers end with a redisplay.
 */
package de.norvovex.views;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.editlist.EditListView;
import com.infodesire.v20.gui.view.ParentComponent;
import com.infodesire.v20.util.DateUtils;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.project.EffortShare;

import java.awt.event.ActionEvent;

public class ActionListener_EffortShare extends DefaultTemplateActionListener {

	public void onConfirm_ChartPeriod (ActionEvent e, View view) {
		
		Document d = view.getDocument();
		
		String chartPeriodName = d.stringValue("ChartPeriod");
		
		// With no period selected, StartTime and EndTime keep their values, but the view is still
		// redisplayed.
		if (chartPeriodName != null) {
			TimePeriod chartPeriod= DateUtils.createPeriod(chartPeriodName);
			d.setValue("StartTime", chartPeriod.getStart());
			d.setValue("EndTime", chartPeriod.getEnd());
		}
		
		view.redisplay();
	}
	
	public void resetState (ActionEvent ae, View anyView){
		
		Document sd = anyView.getDocument();
		final Application application = sd.getApplication();
		
		sd.setValue("EffortState", EffortShare.OPEN);
		
		try{
			// Rights are refreshed only after the save returns; a DatastoreException or
			// ApplicationException from either call skips the whole detail pass and is only
			// logged.
			sd.save(true,false);
			sd.rightsChanged();
			
			// We need a docs-view for the details
			
			boolean skip = false;
			if (anyView != null){
				ViewComponent vc = anyView.get("EffortShareDetails");
				
				if (vc == null) 
					// skip the rest
					skip = true;
				else{
					if (vc instanceof ParentComponent){
						View lv = ((ParentComponent) vc).getSubView();
				
						if ((Object) lv instanceof EditListView){
							EditListView docsView = (EditListView) (Object) lv;

							if (docsView.size() < 1)skip = true;
			
							if (!skip){
								// Reset the saved Rights 
								for (int i=0; i<docsView.size(); i++){
			
									// Each child is handled in its own try, so a failing document
									// is logged and the loop moves on to the next index.
									try{
										Document childDoc = ((EditListView) (Object) lv).getDocument(i);

										childDoc.rightsChanged();
			
									}catch (DatastoreException de){
										application.log(de);
									}catch (AccessException ae2){
										application.log(ae2);
									}
								}// end for loop
							}// end if(!skip)
						}// end if(docsView)
					}//end if(parent)
				}// end if(vc)
			}//end if(anyView)

		}catch (DatastoreException de){
			application.log(de);
		}catch (ApplicationException ae2){
			application.log(ae2);
		}
		
		anyView.redisplay();
		
	}
	
}
