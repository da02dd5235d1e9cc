/*
 * Reacts to the lifecycle events of function point documents by their action command. On validity
 * checking it runs the generic validator, then marks fields and collections that must stay empty
 * for the document's category. After insert or update it works out the MKII value as a weighted
 * sum of the document's counts plus the MKII of its sub function points. It saves that value and
 * then repeats the calculation for each parent up the ParentFP chain.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.ValueList;

import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_FPs implements ExtendedActionListener {
	@Override
	public void actionPerformed( ActionEvent e ) throws Exception {
		// The event source must be a Document, or this cast throws ClassCastException.
		Document document = (Document) e.getSource();
		// Commands are compared by exact string. AfterCreate, BeforeInsert, BeforeUpdate,
		// BeforeDelete and any unmatched command do nothing.
		if ( e.getActionCommand().equals( "AfterCreate" ) ) {
			
		}
		else if ( e.getActionCommand().equals( "ValidityChecking" ) ) {
			valid( document );
		}
		else if ( e.getActionCommand().equals( "AcceptChange" ) ) {
			acceptChange( document );
		}
		else if ( e.getActionCommand().equals( "BeforeInsert" ) ) {
		
		}
		else if ( e.getActionCommand().equals( "BeforeUpdate" ) ) {

		}
		else if ( e.getActionCommand().equals( "AfterInsert" ) ||
				e.getActionCommand().equals( "AfterUpdate" ) ) {
			// setMKII saves this document and its parents itself; actions are switched off around
			// it and back on afterwards, even when it fails.
			document.getDatastore().activateActions( false );
			try {
				setMKII( document );
			}
			finally {
				document.getDatastore().activateActions( true );
			}
		}
		else if ( e.getActionCommand().equals( "BeforeDelete" ) ) {
			
		}
	}
	
	/**
	 * Merges the validator's result with the validity already on the document, then adds level-2
	 * errors for the category rules. It returns false and stores the validity whenever anything is
	 * present, even validity carried over from the document alone.
	 */
	protected boolean valid( Document fpDocument ) {
		Application application = fpDocument.getApplication();
		DocumentValidator validator = new DocumentValidator();
		DocumentValidity validity = validator.validate( fpDocument );
		// acceptChange never builds a validity, so this call changes nothing and its result is
		// ignored.
		this.acceptChange( fpDocument );

		if ( validity == null )
			validity = fpDocument.getValidity();
		else
			validity.add( fpDocument.getValidity() );
		
		// Categories other than N, T and F leave both arrays empty, so they get no extra checks.
		String category = "";
		if ( !fpDocument.getValue( "Category" ).isNull() ) {
			category = fpDocument.stringValue( "Category" );
			String[] emptyFields = new String[ 0 ];
			String[] emptyCollections = new String[ 0 ];
			// Example: category "T" with two SubFPs entries gets an error on SubFPs, while its DET
			// fields may be filled.
			if ( category.equals( "N" ) ) {
				emptyFields = new String[] {
					"OutDETs", "OutTrivialDETs", "OutSichtDETs", "InDETs", "DETs", "SetOfDETs",
					"NumberFTRs"
				};
				emptyCollections = new String[] { "FTRs" };
				
			}
			else if ( category.equals( "T" ) ) {
				emptyCollections = new String[] { "SubFPs" };
			}
			else if ( category.equals( "F" ) ) {
				emptyCollections = new String[] { "SubFPs", "FTRs" };
			}
			for ( int i = 0; i < emptyFields.length; i++ ) {
				String field = emptyFields[ i ];
				if ( !fpDocument.getValue( field ).isNull() ) {
					String message = application.getCaption( "Error", "For this type of function points field must not be filled" );
					// A new level-2 validity is created only when none exists yet; otherwise the
					// document's validity is merged in again before the field is marked.
					if ( validity == null ) {
						validity = new DocumentValidity( fpDocument, (byte) 2, null );
					}
					else
						validity.add( fpDocument.getValidity() );
					validity.invalidateField( field, (byte) 2, message );
				}
			}
			for ( int i = 0; i < emptyCollections.length; i++ ) {
				String field = emptyCollections[ i ];
				ValueList coll = fpDocument.collectionValue( field );
				// Any entry at all in the collection counts as a violation.
				if ( coll.size() > 0 ) {
					String message = application.getCaption( "Error", "For this type of function points collection field must be empty" );
					if ( validity == null )
						validity = new DocumentValidity( fpDocument, (byte) 2, null );
					else
						validity.add( fpDocument.getValidity() );
					validity.invalidateField( field, (byte) 2, message );
				}
			}
		}
			
		if ( validity != null ) {
			fpDocument.setValidity( validity );
			return false;
		}
		else
			return true;
	}
	
	/**
	 * The local validity starts as null and is never set, so this always returns true and never
	 * touches the document.
	 */
	protected boolean acceptChange( Document document ) {
		DocumentValidity validity = null;
		
		
		if ( validity != null ) {
			document.setValidity( validity );
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Sub-document MKII values are read from storage, so each child must already be saved before
	 * its parent is recalculated. The recursion at the end keeps that order going up the chain.
	 */
	protected void setMKII( Document fpDoc )
	{
		Application application = fpDoc.getApplication();
		Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
		
		double subFPSum = 0.0;
		ValueList subFPs = fpDoc.collectionValue( "SubFPs" );
		for ( int i = 0; i < subFPs.size(); i++ ) {
			DocumentLink subLink = subFPs.get( i ).documentLinkValue();
			// Access control is switched off on each link so that sub-documents load whatever the
			// current user's rights. An AccessException is dropped silently and a
			// DatastoreException is logged; in both cases the sub-document adds nothing to the
			// sum.
			subLink.setAccessControl( false );
			Document subFPDoc = null;
			try {
				subFPDoc = application.getDocument( subLink );
			}
			catch ( AccessException ex ) {
			}
			catch ( DatastoreException ex ) {
				application.log( ex );
			}
			if ( subFPDoc != null )
				subFPSum += subFPDoc.doubleValue( "MKII" );
		}
		
		// Each count field counts as 0 when it is null.
		double outDet = 0.0;
		if ( !fpDoc.getValue( "OutDETs" ).isNull() )
			outDet = fpDoc.doubleValue( "OutDETs" );
		
		double outDetFile = 0.0;
		if ( !fpDoc.getValue( "DETs" ).isNull() )
			outDetFile = fpDoc.doubleValue( "DETs" );
		double outRetFile = 0.0;
		if ( !fpDoc.getValue( "RETs" ).isNull() )
			outRetFile = fpDoc.doubleValue( "RETs" );
		
		double outDetTrivial = 0.0;
		if ( !fpDoc.getValue( "OutTrivialDETs" ).isNull() )
			outDetTrivial = fpDoc.doubleValue( "OutTrivialDETs" );
		
		double outDetSicht = 0.0;
		if ( !fpDoc.getValue( "OutSichtDETs" ).isNull() )
			outDetSicht = fpDoc.doubleValue( "OutSichtDETs" );
		
		double inDet = 0.0;
		if ( !fpDoc.getValue( "InDETs" ).isNull() )
			inDet = fpDoc.doubleValue( "InDETs" );
		
		// An explicit NumberFTRs value wins; otherwise the number of entries in the FTRs
		// collection is used.
		double numberFTR = 0.0;
		if ( !fpDoc.getValue( "NumberFTRs" ).isNull() )
			numberFTR = fpDoc.doubleValue( "NumberFTRs" );
		else
			numberFTR = fpDoc.collectionValue( "FTRs" ).size();
		
		// Example with these defaults: no SubFPs, numberFTR 2, inDet 10, outDet 5 and the rest 0
		// gives 2.40434 + 4.20036 + 0.94146 = 7.54616. Category F adds 0.7242, giving 8.27036.
		double ftrFactor = 1.20217;
		double inDetFactor = 0.420036;
		double outDetFactor = 0.188292;
		double outDetTrivialFactor = 0.037658;
		double outDetSichtFactor = 0.094146;
		double outDetFileFactor = 0.18105;
		double retFactor = 0.36210;
		double fileAddition = 0.7242;
		Document fpConfig = projectile.getCustomization( "FunctionPoints" );
		// When the FunctionPoints customization exists, all eight factors are read from it, and no
		// default is kept for any single field.
		if ( fpConfig != null ) {
			ftrFactor = fpConfig.doubleValue( "FTR_Factor" );
			inDetFactor = fpConfig.doubleValue( "INDET_Factor" );
			outDetFactor = fpConfig.doubleValue( "OUTDET_Factor" );;
			outDetTrivialFactor = fpConfig.doubleValue( "OUTDET_TRIVIAL_Factor" );;
			outDetSichtFactor = fpConfig.doubleValue( "OUTDET_Sicht_Factor" );;
			outDetFileFactor = fpConfig.doubleValue( "OUTDET_File_Factor" );;
			retFactor = fpConfig.doubleValue( "RET_Factor" );;
			fileAddition = fpConfig.doubleValue( "OUTDET_Addition" );;
		}
		// DETs is weighted by the file DET factor and RETs by the RET factor; both belong to the
		// file part of the sum.
		double mkII = subFPSum + ftrFactor * numberFTR + inDetFactor * inDet + outDetFactor * outDet + outDetTrivialFactor * outDetTrivial +
				outDetSichtFactor * outDetSicht + outDetFileFactor * outDetFile + outRetFile * retFactor;
		if ( !fpDoc.getValue( "Category" ).isNull() ) {
			String category = fpDoc.stringValue( "Category" );
			if ( category.equals( "F" ) ) {
				mkII += fileAddition;
			}
		}
		fpDoc.setValue( "MKII", mkII );
		try {
			// A failed save is only logged; the parent is still recalculated afterwards.
			fpDoc.save( true );
		}
		catch ( DatastoreException ex ) {
			application.log( ex );
		}
		catch ( ApplicationException ex ) {
			application.log( ex );
		}
		// The chain ends at a document without ParentFP or at a parent that cannot be loaded. Each
		// parent sums its SubFPs again, and these now include this document's new MKII.
		if ( !fpDoc.getValue( "ParentFP" ).isNull() ) {
			DocumentLink parentLink = fpDoc.documentLinkValue( "ParentFP" );
			Document parentDoc = null;
			parentLink.setAccessControl( false );
			try {
				parentDoc = application.getDocument( parentLink );
			}
			catch ( AccessException ex ) {
			}
			catch ( DatastoreException ex ) {
				application.log( ex );
			}
			if ( parentDoc != null )
				this.setMKII( parentDoc );
		}
	}
}
