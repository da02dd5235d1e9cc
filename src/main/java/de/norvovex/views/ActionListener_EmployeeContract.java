/*
 * Handles the buttons of an employee contract view, branching on the event's action command.
 * Delete validates the contract and asks for confirmation, and the yes answer comes back as
 * NowRemove, which deletes it. SetTime and SplitContract each build a small dialog view whose
 * document links back to the contract, and that view's own listener applies the entered dates on
 * OK. NewContractCopy prepares an unsaved follow-up contract, and UnlockContract toggles the lock
 * state. Every branch that finishes without returning early falls through to the inherited
 * actionPerformed, as do commands matched by no branch.
 */
package de.norvovex.views;

import com.infodesire.v20.action.listener.DefaultViewActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.archive.ArchiveManagerContainer;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.gui.Geometry;
import com.infodesire.v20.gui.View;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.LabelComponent;
import com.infodesire.v20.util.DateTime;
import com.infodesire.v20.util.TimePeriod;

import de.norvovex.pmkernel.util.EmployeeUtils;
import de.norvovex.pmkernel.util.UpLoadUtils;
import de.norvovex.project.EmployeeContract;

import java.awt.event.ActionEvent;
import java.util.Calendar;

public class ActionListener_EmployeeContract extends AbstractFrontendListener {
    
	/**
	 * The event's source is always cast to View; a branch that returns after showing an error also
	 * skips the inherited handling at the end.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) throws Exception {

		View view = (View) e.getSource();			
		Application application = view.getApplication();

		// NowRemove is the yes command of the confirmation dialog built in the Delete branch, so
		// deletion runs only after the user agreed there.
		if (e.getActionCommand().equals("NowRemove")) {
           

			Document d = view.getDocument(true);
			/*
			 * Set the document to unchanged because we don't want any values
			 * saved.
			 */
			d.setUnchanged();
			
			d.delete(true,true,ArchiveManagerContainer.DEFAULT);
			// The document is already deleted at this point, so the unsaved-data warning is
			// switched off before the view is closed.
			view.setWarnUnsavedData(false);
			application.close(view);

		} else if (e.getActionCommand().equals("Delete")) {
			Document d = view.getDocument(true);
					
			// A failed check under the delete rule stops here with a message, and no confirmation
			// dialog is offered.
			EmployeeUtils.EmployeeContractCheck ecc= EmployeeUtils.checkContract(d, "delete");
			if (!ecc.getOK()) {
				String cause= ecc.getMessage();
				String reason= ecc.getReason();
				
				
				// The key is formed as message, colon, reason and looked up under Validity; that
				// result is then looked up under Validity once more for the dialog text.
				String strTmp = application.getCaption("Validity", cause + ":" + reason);
				view.showDialog(new ViewDialog((byte) 1,
						application.getCaption("Validity", strTmp), null));
				return;
						
			}


			// Yes sends NowRemove back to this listener; DontRemove has no branch here and only
			// reaches the inherited handler.
			String[] commands = new String[2];
			commands[0] = "actionEvent:NowRemove";
			commands[1] = "actionEvent:DontRemove";

			view.showDialog(new ViewDialog((byte) 4,
					application.getCaption("Question", "REALLY_DELETE"), null,
					commands, ViewDialog.yesNoCaptions(application)));

		} else if (e.getActionCommand().equals("SetTime")) {
			Document d = view.getDocument(true);
			EmployeeUtils.EmployeeContractCheck ecc= EmployeeUtils.checkContract(d, "alter");
			
			String strCuaseMsg= ecc.getMessage();
			String strReason= ecc.getReason();
			
			// A failed check under the alter rule blocks the dialog unless its reason is overlap,
			// in which case the dialog still opens.
			if (!ecc.getOK()) {
				if (!strReason.equals("overlap")) {
					String strTmp = application.getCaption("Validity", strCuaseMsg + ":" + strReason);
					view.showDialog(new ViewDialog((byte) 1,
							application.getCaption("Validity", strTmp), null));
					return;
				}	
			}
			
			// The dialog's document carries a link to the contract under Document, which is how
			// the OK handler below finds the contract to change.
			View timeEntryView = application.getViewManager().createView();
											  														
			timeEntryView.setCaption(application.getCaption("ContractDuration"));
			Document timeEntryViewDocument = timeEntryView.getDocument(true);
			
			timeEntryViewDocument.addValue( "Document", new Value(new DocumentLink(d)) , false );
			
			timeEntryViewDocument.addValue("BeginDate",new Value((byte) 4),false);
			// an overlapping contract keeps its begin date
			if (ecc.getReason().equals("overlap")) {
				timeEntryViewDocument.setProperty("BeginDate", "Enabled", new Value("0"));
			}
			timeEntryViewDocument.setValue("BeginDate", d.getValue("ContractBegin"));

			timeEntryViewDocument.addValue("EndDate",  new Value((byte) 4),false);
			timeEntryViewDocument.setValue("EndDate", d.getValue("ContractEnd"));
					
			
			boolean mustChangeVacation = false;
			// Vacation is offered only when the contract has a non-null TotalVacation; the flag
			// adds a layout row, and the OK handler writes vacation back only if this field
			// exists.
			if (d.hasValue("TotalVacation") && !d.getValue("TotalVacation").isNull()) {
				
				timeEntryViewDocument.addValue("TotalVacation",  new Value((byte) 2),false);
				timeEntryViewDocument.setValue("TotalVacation", d.getValue("TotalVacation"));
				timeEntryViewDocument.setProperty("TotalVacation","Unit", new Value ("d"));
				
				mustChangeVacation = true;
			}
			
		    // Rows: prompt at 0, an empty row 1, Begin at 2, End at 3, then vacation at 5 with OK
		    // at 7, or OK at 5 when there is no vacation field.
		    int row = 0;
		    ViewComponent vc = timeEntryView.createViewComponent((byte) 1, "label", 0, row, 1, 1);
		    ((LabelComponent)vc).setCaption(application.getCaption("Please insert Contract Duration"));
		    			    
		    // BeginDate:
		    // Add an Empty line between the Label and the Date to be entered:
		    row +=2;
		    timeEntryView.addLabel(new Geometry(1, 1, 0, row), application.getCaption("Begin"));

		    vc = timeEntryView.createViewComponent((byte) 3, "BeginDate", 1, row, 1, 1);
		    // EndDate:
		    row++;
		    timeEntryView.addLabel(new Geometry(1, 1, 0, row), application.getCaption("End"));
		    
		    vc = timeEntryView.createViewComponent((byte) 3, "EndDate", 1, row, 1, 1);
		    
		    row += 2;
		    if (mustChangeVacation) {
		    		vc = timeEntryView.createViewComponent((byte) 1, "label", 0, row, 1, 1);
		    		((LabelComponent)vc).setCaption(application.getCaption("Document","TotalVacation"));
		    		
		    		vc = timeEntryView.createViewComponent((byte) 3, "TotalVacation", 1, row, 1, 1);
		    		row += 2;
		    } 
		    
		    vc = timeEntryView.createViewComponent((byte) 2, "Button_OK", 1, row, 1, 1);		    	
		    ((LabelComponent)vc).setCaption(application.getCaption("OK"));
		    ((ButtonComponent) vc).setOnAction("actionEvent:OK");
		    	
			// Only the OK command is handled; the contract receives the entered dates and, if
			// present, the vacation value before it is saved.
			timeEntryView.setActionListener( new ExtendedActionListener(){        
	            public void actionPerformed (ActionEvent e) throws java.lang.Exception {

	            	View view = (View) e.getSource();
	            	Application application = view.getApplication();
	            	
	            	if (e.getActionCommand().equals("OK")) {
	            		
	            		Document timeEntryViewDocument =  view.getDocument();

	            		Document d = timeEntryViewDocument.documentLinkValue("Document").getDocument();
	            		
	            		d.setValue("ContractEnd", timeEntryViewDocument.dateTimeValue("EndDate"));
	            		d.setValue("ContractBegin", timeEntryViewDocument.dateTimeValue("BeginDate"));		            		
	            		
	            		if (timeEntryViewDocument.hasValue("TotalVacation")) {
	            			d.setValue("TotalVacation", timeEntryViewDocument.getValue("TotalVacation"));
	            		}
	            		
	            		// On a successful save the dialog closes; otherwise an error is shown, and
	            		// the reload throws away the values just written into the contract.
	            		if (d.save(false)) {
	            			d.documentLinkValue("Employee");
	            			application.close(view);
	            		} else {
	            			view.showDialog(new ViewDialog((byte) 2, 
	            	        		application.getCaption("Error", "date not allowed"), null));
	            			d.reload();
	            		}
	            	}
	            }
	        });
		    application.showView(timeEntryView);
		    
		} else if (e.getActionCommand().equals("NewContractCopy")) {
	           
			Document docCurrentContract = view.getDocument(true);
			// Any state other than 1 gets the save-first message, and no copy is made.
			if (docCurrentContract.getState() != (byte)1) {
				view.showDialog(new ViewDialog((byte) 1,
					application.getCaption("System", "Please save the Document before performing Actions with it"), null));
				return;
			}
			
			// The end date is required because the follow-up begin is computed from it below.
			if (docCurrentContract.getValue("ContractEnd").isNull()) {
				view.showDialog(new ViewDialog((byte) 1,
					application.getCaption("System", "Please set an end date to contract before an follow-up contract can be created"), null));
				return;
			}
			
			Document d= application.createDocument("EmployeeContract");
					
			String name = "";
			// Fields are copied by name onto the new contract. EmployeeContract, ContractBegin and
			// ContractEnd are skipped unless they are COLLECTION fields with a BackLink property,
			// and any field whose CopyToDuplicate property is set to false is skipped as well.
			for ( int i = 0; i < docCurrentContract.size(); i++ ) {
						
				name =  docCurrentContract.getName( i );
				
				Value type = docCurrentContract.getProperty(name, "Type");
				Value backlink = docCurrentContract.getProperty(name, "BackLink");
								
				if (docCurrentContract.getName(i).equals("EmployeeContract") || 
					docCurrentContract.getName(i).equals("ContractBegin") ||
					docCurrentContract.getName(i).equals("ContractEnd")) {
					if (!type.equals(new Value("COLLECTION")))
						continue;
					
					if (backlink==null)
						continue;
					
				}
						
				Value copyToDuplicate = docCurrentContract.getProperty(i, "CopyToDuplicate");
				if (copyToDuplicate != null && !copyToDuplicate.isNull() && !copyToDuplicate.booleanValue())
						continue;
						
				d.setValue( name, docCurrentContract.getValue( name ) );
			}
					
			DateTime endOldContract = docCurrentContract.dateValue("ContractEnd");
			// one day after the end of the old contract
			endOldContract.add( Calendar.DAY_OF_MONTH, 1 );
			// An old contract ending on the last day of a month gives a follow-up beginning on the
			// first day of the next month; the new document is only shown, not saved.
			d.setValue("ContractBegin", endOldContract);
			application.showDocument(d);
				
		}  else if (e.getActionCommand().equals("AfterViewCreation")) {
			
			Document d = view.getDocument(true);
			// Field enabling for the freshly created view is decided by
			// EmployeeContract.setFieldEnabled, which receives the contract document.
			EmployeeContract.setFieldEnabled(d);
		
		}  else if (e.getActionCommand().equals("FlyerDocuments")) {
			
			UpLoadUtils.upload(view, "Documents");
		
		}else if (e.getActionCommand().equals("SplitContract")) {

			// Unlike SetTime, no contract check runs before the split dialog opens.
			Document docCurrentContract = view.getDocument(true);
		
			View timeEntryView = application.getViewManager().createView();
											  														
			timeEntryView.setCaption(application.getCaption("ContractDuration"));
			Document timeEntryViewDocument = timeEntryView.getDocument(true);
			
			timeEntryViewDocument.addValue( "Document", new Value(new DocumentLink(docCurrentContract)) , false );
			
			timeEntryViewDocument.addValue("BeginDate",new Value((byte) 4),false);
			timeEntryViewDocument.setValue("BeginDate", docCurrentContract.getValue("ContractBegin"));
					
			
		    // Rows: prompt at 0, the split date at 2 and OK at 4.
		    int row = 0;
		    ViewComponent vc = timeEntryView.createViewComponent((byte) 1, "label", 0, row, 1, 1);
		    ((LabelComponent)vc).setCaption(application.getCaption("Please insert contract split date"));
		    			    
		    // BeginDate:
		    row +=2;
		    timeEntryView.addLabel(new Geometry(1, 1, 0, row), application.getCaption("Begin of new contract"));
		    vc = timeEntryView.createViewComponent((byte) 3, "BeginDate", 1, row, 1, 1);
		    
		    row += 2;
		    vc = timeEntryView.createViewComponent((byte) 2, "Button_OK", 1, row, 1, 1);		    	
		    ((LabelComponent)vc).setCaption(application.getCaption("OK"));
		    ((ButtonComponent) vc).setOnAction("actionEvent:OK");
		    	
			timeEntryView.setActionListener( new ExtendedActionListener(){        
	            public void actionPerformed (ActionEvent e) throws java.lang.Exception {

	            	View view = (View) e.getSource();
	            	Application application = view.getApplication();
	            	
	            	if (e.getActionCommand().equals("OK")) {
	            		
	            		Document timeEntryViewDocument =  view.getDocument();
	   
	            		Document d = timeEntryViewDocument.documentLinkValue("Document").getDocument();

	            		
	            		// Missing dates stay null, so the range check below adapts to whichever
	            		// bounds the contract has.
	            		DateTime beginOldContract = null;
	            		if (!d.getValue("ContractBegin").isNull())
	            			beginOldContract =d.dateValue("ContractBegin");
	            		
	            		DateTime endOldContract  = null;
	            		if (!d.getValue("ContractEnd").isNull())
	            			endOldContract =d.dateValue("ContractEnd");
	            		
	            		
	            		DateTime beginNewContract = null;
	            		if (!timeEntryViewDocument.getValue("BeginDate").isNull())
	            			beginNewContract = timeEntryViewDocument.dateValue("BeginDate");
	            		
	            		if (beginNewContract==null) {
	            			view.showDialog(new ViewDialog((byte) 2, 
	       	        		application.getCaption("Error", "Split date has to be set"), null));
			            	return;
	            		}
	            		if (beginNewContract!=null) {
	            			// With both bounds the split date must lie inside the contract period;
	            			// with only a begin it must not precede it; with no begin any split
	            			// date is accepted.
	            			if (beginOldContract!=null&&endOldContract!=null) {
	            				TimePeriod period = new TimePeriod(beginOldContract,endOldContract);
	            				
		            			if (!period.isInside(beginNewContract)) {
		            				view.showDialog(new ViewDialog((byte) 2, 
		            	        		application.getCaption("Error", "Split date has to be inside of contract period"), null));
		            				return;
		            			}
	            			} else {
	            				if (beginOldContract!=null && beginNewContract.compare(beginOldContract)<0) {
	            					view.showDialog(new ViewDialog((byte) 2, 
		            	        		application.getCaption("Error", "Split date has to be inside of contract period"), null));
		            				return;
	            				}
	            			}
	            		}
	            		
	            		// This value becomes the old contract's new end: a split on the first day
	            		// of a month ends the old contract on the last day of the previous month.
	            		DateTime endNewContract = new DateTime(beginNewContract);
	            		// the old contract ends the day before the split date
	            		endNewContract.add(Calendar.DAY_OF_MONTH,-1);
	            		
	            		// The new contract is built from d before d's end date is changed; only
	            		// its ContractBegin is then set, to the split date.
	            		Document newContract = new Document(d);
	            		
	            		// The original end is kept so it can be put back if the new contract fails
	            		// to save.
	            		Value oldContractEnd = new Value(d.getValue("ContractEnd"));
	            		d.setValue("ContractEnd", endNewContract);
	            		
	            		newContract.setValue("ContractBegin", beginNewContract);
	            		
	            		
	            		// The old contract is saved first, and the new one only when that
	            		// succeeded; the rollback below runs only if the old save went through.
	            		boolean oldSaved = d.save(false);
	            		if (oldSaved && newContract.save(true)) {
	            			application.close(view);
	            			application.show(newContract);
	            		} else {
	            			// restore the old contract's end when the new contract could not be saved
	            			if (oldSaved) {
	            				d.setValue("ContractEnd", oldContractEnd);
	            				d.save(false);
	            			}
	            			view.showDialog(new ViewDialog((byte) 2, 
	            	        		application.getCaption("Error", "date not allowed"), null));
	            			// Both failure paths end with a reload of the old contract, discarding
	            			// any unsaved change made to it.
	            			d.reload();
	            		}
	            	}
	            }
	        });
		    application.showView(timeEntryView);
		}  else if (e.getActionCommand().equals("UnlockContract")) {
			
			// An unsaved view stops the unlock here, skipping the inherited handling as well.
			if (!DefaultViewActionListener.checkSaved(view))
					return;
			
			Document d = view.getDocument(true);
			
			// A non-null result is used as an error caption key; null means the toggle succeeded.
			String strNewState=EmployeeContract.lockUnlockContract(application, d);
			
			if(strNewState!= null) {
				view.showDialog(new ViewDialog((byte) 2, 
		        		application.getCaption("Error", strNewState), null));
			} else {
				if(d.hasValue("EmployeeContractState") && !d.getValue("EmployeeContractState").isNull()) {
					String strState =  d.stringValue("EmployeeContractState");
					// Only an unlocked result triggers the reminder; a locked state shows nothing.
					if (strState.equals("unlocked")) {
						
						view.showDialog(new ViewDialog((byte) 0,
							application.getCaption("Application", "Please remember to relock contract again"), null));
					}
				}
			}
			
			// The contract is reloaded whether or not the toggle succeeded.
			d.reload();
		}
		
		// Reached by every branch that did not return early and by commands matched by no branch,
		// such as DontRemove.
		super.actionPerformed(e);
	}
}
