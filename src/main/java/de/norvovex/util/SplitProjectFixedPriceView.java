/*
 * Shows a project's invoice positions as a grid in which each row assigns part of the project
 * budget to a cost center, either as a percentage or as an amount, and saves the edits back. The
 * constructor reads the budget and calls install. install loads the linked position documents into
 * positions and then calls installPositions, which lays out one row per loaded position, blank
 * rows up to ten in total, and a read-only percentage total. The Save action runs savePositions,
 * which matches percent and amount per row against the budget, saves existing positions, creates
 * new ones from filled blank rows, and asks for a rebuild when any were added. Field names carry
 * the row index as suffix, so positions index i and the fields ending in "_i" must stay aligned.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.CollectionDocument;
import com.infodesire.v20.document.CollectionDocumentImpl;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DuplicateValueException;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.gui.BasicView;
import com.infodesire.v20.gui.ViewComponent;
import com.infodesire.v20.gui.ViewDialog;
import com.infodesire.v20.gui.view.ButtonComponent;
import com.infodesire.v20.gui.view.FieldComponent;
import com.infodesire.v20.gui.view.LabelComponent;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * A dialog used for distributing the
 * invoice items.
 */
public class SplitProjectFixedPriceView extends BasicView {

	protected Projectile projectile;
	protected Document project;
	/**
	 * Project budget that counts as 100 %; it stays 0 when there is no project or its Budget is
	 * null, and then percentages cannot be turned into amounts.
	 */
	protected double overallAmount;

	/**
	 * Loaded position documents in display order; the index of each is the suffix of its row's
	 * fields, and savePositions appends newly created positions here.
	 */
	protected CollectionDocument positions; 
  
	/**
	 * Set by savePositions when it created a new position, telling the Save listener to rebuild
	 * the grid; it is cleared after each rebuild.
	 */
	protected boolean dialogDataChanged;

	/**
	 * Grid row of the first data row; row 1 holds the Save button and row 3 the column captions.
	 */
	public static final int START_ROW = 4;

	public SplitProjectFixedPriceView(Application application, Document project) {
		super( application );

		this.project = project;
		
		overallAmount = 0;
		if (project != null && !project.getValue( "Budget").isNull()) {
			overallAmount = project.doubleValue( "Budget");
		}

		positions = new CollectionDocumentImpl( application, "", false);
		
		projectile = (Projectile) application.getComponentOfType( Projectile.class);
		
		dialogDataChanged = true;

		getDocument( true);

		// install replaces positions and resets dialogDataChanged, so the values set above are
		// only defaults until it runs.
		install(); 
	}

	/**
	 * Reloads positions from the links in the project's ProjectInvoicePositions collection,
	 * replacing any earlier list, and then rebuilds the grid.
	 */
	protected void install() {
		document.clear();
		clear();

		setCaption( application.getCaption( "Application", "Distribution of Period Costs"));

		positions = new CollectionDocumentImpl( application, "", false);
		
		// Without a project there are no positions, only the blank rows.
		ValueList positionsColl = project == null ? new ValueList( application) : project.collectionValue( "ProjectInvoicePositions");        
		for (int i = 0; i < positionsColl.size(); ++i ) { 
			Value lineKey = new Value( positionsColl.get( i).documentLinkValue());        
			DocumentLink link = lineKey.documentLinkValue();
			Document positionDoc = null;
         
			try {
				// A position that fails to load is reported and skipped, so the grid can show
				// fewer rows than the project's collection holds.
				positionDoc = application.getDocument( link);
			}
			catch (DatastoreException e) {
				application.handleException( e);
			} 
			catch (AccessException e) {
				application.handleException( e);
			}
    
			if (positionDoc != null) {
				positions.addDocument( positionDoc);
			} 

		}
      
		dialogDataChanged = false;
		installPositions();

		redisplay();
	}

/**
 * Builds the whole form from positions: the Save button, the caption row, one row per position
 * from START_ROW, the blank rows and the total; the listener is set again on each rebuild.
 */
private void installPositions() {
	document.clear();
	clear();
	
    String tab = null;
    setCaption( application.getCaption( "Application", "Distribution of Period Costs"));

    ViewComponent component = null;
    // Grows by one per row, so after both loops it points one below the last row, where the total
    // field goes.
    int row = START_ROW;
 
    // Columns 0, 2, 4 and 6 hold the data fields; the odd columns hold empty spacer labels.
    component = createViewComponent( (byte) 2, "Save", 0, 1, 1, 1);
    ((LabelComponent) component).setCaption( application.getCaption( "TrackAssessableTimeView", "Save"));
    ((ButtonComponent) component).setOnAction( "actionEvent:Save");

    component = createViewComponent( (byte) 1, "Position", 0, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( application.getCaption( "Document", "Position"));
    component = createViewComponent( (byte) 1, "PosSpace", 1, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( "");
    
    component = createViewComponent( (byte) 1, "CostCenter", 2, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( application.getCaption( "Document", "CostCenter"));
    component = createViewComponent( (byte) 1, "CostSpace", 3, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( " ");

	component = createViewComponent( (byte) 1, "PercentPart", 4, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( application.getCaption( "Document", "PercentPart") + " %");
    component = createViewComponent( (byte) 1, "PercentSpace", 5, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( " ");

	component = createViewComponent( (byte) 1, "AmountPart", 6, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( application.getCaption( "Document", "AmountPart"));
    component = createViewComponent( (byte) 1, "AmountSpace", 7, 3, 1, 1, tab);
    ((LabelComponent) component).setCaption( " ");
    
	// Sum of the stored percentages of the loaded positions, shown in the PercentSum field at the
	// bottom.
	double percentSum = 0;     
     
	for( int i = 0; i < positions.getDocumentCount(); i++) {
	   Document positionDoc = positions.getDocument( i);
	   if (positionDoc != null) {
		  component = createViewComponent( (byte) 1, "Position_" + i, 0, row, 1, 1, tab);
     	  ((LabelComponent) component).setCaption( positionDoc.stringValue( "Position"));
		  component = createViewComponent( (byte) 1, "PosSpace_" + i, 1, row, 1, 1, tab);
		  ((LabelComponent) component).setCaption( "");

		  component = createViewComponent( (byte) 3, "CostCenter_" + i, 2, row, 1, 1, tab);
		  try {
			 String costCenter = positionDoc.stringValue( "CostCenter");
			 Value asValue= new Value( costCenter);
			 document.addValue( "CostCenter_" + i, asValue, false);
			 // The Collection property ties this field to the CostCenter collection.
			 document.setProperty( "CostCenter_"+i, "Collection", new Value( "CostCenter"));
	      }
	      catch (DuplicateValueException ex) {
		  }
		  ((FieldComponent) component).setTextColumns( 15);
		  component = createViewComponent( (byte) 1, "CostCenterSpace_" + i, 3, row, 1, 1, tab);
		  ((LabelComponent) component).setCaption( " ");

		  component = createViewComponent( (byte) 3, "PercentPart_" + i, 4, row, 1, 1, tab);
		  try {
			 double partPercent = positionDoc.doubleValue( "PercentPart");
		     Value asValue = new Value( partPercent);
             percentSum += asValue.doubleValue();
			 document.addValue( "PercentPart_" + i, asValue, false);
			 document.setProperty( "PercentPart_" + i, "Precision", new Value( "2"));
	      }
	      catch (DuplicateValueException ex) {
		  }
		  ((FieldComponent) component).setTextColumns( 5);

		  component = createViewComponent( (byte) 1, "PercentSpace_" + i, 5, row, 1, 1, tab);
		  ((LabelComponent) component).setCaption( " ");

		  component = createViewComponent( (byte) 3, "AmountPart_" + i, 6, row, 1, 1, tab);
		  try {
			 double partAmount = positionDoc.doubleValue( "AmountPart");
		     Value asValue= new Value( partAmount);
			 document.addValue( "AmountPart_" + i, asValue, false);
			 document.setProperty( "AmountPart_" + i, "Enabled", new Value( "1"));
			 document.setProperty( "AmountPart_" + i, "Precision", new Value( "2"));
	      }
	      catch (DuplicateValueException ex) {
		  }
		  ((FieldComponent) component).setTextColumns( 10);

		  component = createViewComponent( (byte) 1, "AmountSpace_" + i, 7, row, 1, 1, tab);
		  ((LabelComponent) component).setCaption( " ");
          
		  row++;
	   }
    }
    
    // Blank rows fill the grid up to ten rows in total, and with ten or more loaded positions none
    // are added; e.g. 3 positions give blank rows with suffixes 3 to 9 whose Position fields read
    // 4 to 10.
    for( int i = positions.getDocumentCount(); i < 10; i++) {
	    component = createViewComponent( (byte) 3, "Position_" + i, 0, row, 1, 1, tab);
	    try {
		   // Preset to the row's one-based number.
		   document.addValue( "Position_" + i, new Value( (i+1)+""), false);
	    }
	    catch (DuplicateValueException ex) {
		    }
	    ((FieldComponent) component).setTextColumns( 5);
    
	    component = createViewComponent( (byte) 1, "PosSpace_" + i, 1, row, 1, 1, tab);
    	((LabelComponent) component).setCaption( "");

    	component = createViewComponent( (byte) 3, "CostCenter_" + i, 2, row, 1, 1, tab);
     	try {
            document.addValue( "CostCenter_" + i, new Value( ""), false);
		    document.setProperty( "CostCenter_"+i, "Collection", new Value( "CostCenter"));
	     }
	     catch (DuplicateValueException ex) {
		     }
    	((FieldComponent) component).setTextColumns( 15);
	    component = createViewComponent( (byte) 1, "CostCenterSpace_" + i, 3, row, 1, 1, tab);
	    ((LabelComponent) component).setCaption( "  ");
         
	    component = createViewComponent( (byte) 3, "PercentPart_" + i, 4, row, 1, 1, tab);
	    try {
		    // The zero defaults make savePositions skip the row unless the user enters a positive
		    // percentage or amount.
		    document.addValue( "PercentPart_" + i, new Value( 0.0), false);
			document.setProperty( "PercentPart_" + i, "Precision", new Value( "2"));
	    }
	    catch (DuplicateValueException ex) {
		}
	    ((FieldComponent) component).setTextColumns( 5);
    
	    component = createViewComponent( (byte) 1, "PercentSpace_" + i, 5, row, 1, 1, tab);
	    ((LabelComponent) component).setCaption( "  ");
    
	    component = createViewComponent( (byte) 3, "AmountPart_" + i, 6, row, 1, 1, tab);
	    try {
		    document.addValue( "AmountPart_" + i, new Value( 0.0), false);
			document.setProperty( "AmountPart_" + i, "Enabled", new Value( "1"));
			document.setProperty( "AmountPart_" + i, "Precision", new Value( "2"));
     	}
    	catch (DuplicateValueException ex) {
     	}
     	((FieldComponent) component).setTextColumns( 10);
    
     	component = createViewComponent( (byte) 1, "AmountSpace_" + i, 7, row, 1, 1, tab);
     	((LabelComponent) component).setCaption( "  ");
         
  		row++;
	}
    
	// The total sits in the percent column under the last row and is disabled, so it only shows
	// sums written by this method or savePositions.
	component = createViewComponent( (byte) 3, "PercentSum", 4, row, 1, 1, tab);
    try {
      document.addValue( "PercentSum", new Value( percentSum), false);
      document.setProperty( "PercentSum", "Enabled", new Value( "0"));
    }
    catch (DuplicateValueException ex) {
  	}
    ((FieldComponent) component).setTextColumns( 5);
     
	setActionListener(
		new ExtendedActionListener() {
	                       
			public void actionPerformed(ActionEvent e) throws Exception {
				if( e.getActionCommand().equals( "Save")) {
					savePositions();
                 	// After a save that created positions, the grid is rebuilt from positions so
                 	// the new documents get their own labelled rows and the blank rows move below
                 	// them.
                 	if( dialogDataChanged) {
						installPositions();
						dialogDataChanged = false;
					}
   				}
			}
		});
     
	redisplay();
}


/**
 * Checks each row's percent and amount against overallAmount, writes the results into the fields
 * and the position documents, and saves them; exceptions from saving go up to the Save listener.
 */
private void savePositions() throws DatastoreException, ApplicationException {
	double overallPercent = 0;
	// Existing rows are read by the same suffix installPositions gave them.
	for( int i = 0; i < positions.getDocumentCount(); i++) {
       	Document position = positions.getDocument( i);
        boolean changes = false;
        
      	double positionAmount = document.doubleValue( "AmountPart_" + i);

		double positionPercent = document.doubleValue( "PercentPart_" + i);

  		// A positive percentage takes precedence and sets the amount. With a budget of 20000, 25 %
  		// gives 5000. Otherwise, with a budget, the percentage is derived from the amount, so 3000
  		// gives 15 %; without a budget it stays 0.
  		if( positionPercent > 0) {
            positionAmount = overallAmount * positionPercent / 100;
          }
          else if( overallAmount != 0) {
          	positionPercent = positionAmount / overallAmount * 100;
          	}
        
       	// The cost center is copied only when the field holds a value that differs from the stored
       	// one; an empty field keeps the stored cost center.
       	if( !document.getValue( "CostCenter_" + i).isNull()) {
         if( !document.stringValue( "CostCenter_" + i).equals( position.stringValue( "CostCenter"))) {
          	position.setValue( "CostCenter", document.getValue( "CostCenter_" + i));
       	 	changes = true;
       	 	}
      	}
        
        if( positionPercent > 0) {
        	Value percentValue = document.getValue( "PercentPart_" + i);
         	position.setValue( "PercentPart", percentValue);
       		}
       	// Writing the derived pair back to both the form and the position keeps them consistent;
       	// e.g. an amount of 3000 with a budget of 20000 shows 15 in the percent field after
       	// saving.
       	document.setValue( "PercentPart_" + i, new Value(positionPercent));
        position.setValue( "PercentPart", new Value(positionPercent));
        
       	document.setValue( "AmountPart_" + i, new Value(positionAmount));
        position.setValue( "AmountPart", new Value(positionAmount));
        
        // Every existing position is saved on each Save, whether or not a value changed.
        changes = true;
        overallPercent += positionPercent;
        
        if( changes)
        	position.save( true);       
    }
    
	Vector<Document> newPositions = new Vector<>();
    // A new ProjectInvoicePosition document is created for each blank row but is saved only when
    // the row passes the check below.
    for( int i = positions.getDocumentCount(); i < 10; i++) {
       	Document position = application.createDocument( "ProjectInvoicePosition");
     	Value costCenter =  document.getValue( "CostCenter_" + i);
     	Value percent = null;
     	double amount = 0;
     	// The same order as for existing rows: a positive percentage wins, e.g. 10 % of a 20000
     	// budget gives 2000. An amount is used only when no positive percentage was entered, and
     	// its percentage is 0 without a budget.
     	if( !(document.getValue( "PercentPart_" + i)).isNull() && (document.doubleValue( "PercentPart_" + i)) > 0.0) {
				percent = document.getValue( "PercentPart_" + i);
     	        amount = overallAmount * (document.doubleValue( "PercentPart_" + i))/100.0;
     	   }
     	else if( !((document.getValue( "AmountPart_" + i)).isNull()) && (document.doubleValue( "AmountPart_" + i)) > 0.0) {
          	amount = document.doubleValue( "AmountPart_" + i);
          	percent = new Value(overallAmount != 0 ? amount /overallAmount*100 : 0.0);
    	   }
        // A row is stored only with a cost center and a nonzero amount, so with a zero budget a
        // row holding only a percentage is not saved, because its amount comes out as 0.
        if( (!costCenter.isNull()&& percent != null && amount != 0)) {
       	    position.setValue( "Project", new Value( new DocumentLink(project)));       
       	    position.setValue( "Position", document.getValue( "Position_" + i));
        	position.setValue( "Description", project.getValue( "Description"));
        	position.setValue( "CostCenter", costCenter);
      		position.setValue( "AmountPart", amount);
     		position.setValue( "PercentPart", percent);
          	position.save( true);
            newPositions.addElement( position);
            dialogDataChanged = true;
        	}
        // The row's percentage counts toward the total even when the row was not stored, e.g. a
        // row with a percentage but no cost center.
        if(percent != null)
        	overallPercent += percent.doubleValue();
        }
 
	// New positions are appended only after the loop, and the rebuild then gives them rows whose
	// suffixes follow the order of positions.
	for (int i = 0; i < newPositions.size(); i++) {
    	Document position = newPositions.elementAt( i);
		positions.addDocument( position);
	}
 
	document.setValue( "PercentSum", new Value( overallPercent));
	// Exact double comparison, so totals such as 99.99 or 100.01 also raise the error dialog; all
	// values have been saved before it appears.
	if( overallPercent != 100.0) {
		showDialog( new ViewDialog( (byte) 1, application.getCaption( "Error", "The overall percentage of the positions does not add up to 100%"), null));
	}
}
}
