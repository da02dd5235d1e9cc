/*
 * Computes pass/fail flags on a measured document by comparing each measured field with a target
 * value and plus/minus tolerances held on the linked "Project" document. setOkFields runs a fixed
 * list of field groups through setOkField, which writes a boolean result into the matching OK
 * field of the wrapped document. Each call follows the "Project" link again. The flags are only
 * set on the in-memory document, and no save call is made here.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;

public class SFGMDocumentUtils {

	/**
	 * The document whose measured fields are read and whose OK fields are written; it is set once
	 * by the constructor.
	 */
	private Document document;
	
	public SFGMDocumentUtils(Document document) {
		this.document = document;
	}
	
	/**
	 * Each group names, in order, the OK field to write, the measured field, the project target
	 * field, the plus tolerance field and the minus tolerance field. The R groups use TolP/TolM
	 * names and the MC groups reuse one name for the measured and target field, but the argument
	 * positions stay the same.
	 */
	public void setOkFields() {
		
		setOkField( "A1BraceletOK", "A1Bracelet", "HoleAppendBDD",
				"TolHPAppBDD", "WOTolHPAppBDD" );
		
		setOkField( "A2BraceletOK", "A2Bracelet", "BuckleAppendBDD",
				"TolBPAppBDD", "WOTolBPAppBDD" );
		
		setOkField( "B1BraceletOK", "B1Bracelet", "TBEMBDD",
				"TolEMBDD", "WOTolEMBDD" );
		
		setOkField( "B2BraceletOK", "B2Bracelet", "TBPBDD",
				"TolBPBDD", "WOTolBPBDD" );
		
		setOkField( "C1BraceletOK", "C1Bracelet", "LenHolePartBDD",
			"TolLenHolePartBDD", "WOTolLenHolePartBDD" );
		
		setOkField( "C2BraceletOK", "C2Bracelet", "LenBuckPartBDD",
			"TolLenBuckPartBDD", "WOTolLenBuckPartBDD" );

		setOkField( "DBraceletOK", "DBracelet", "DistanceTip2",
			"TolDistanceTip", "WOTolDistanceTip" );
		
		setOkField( "EBraceletOK", "EBracelet", "DistHoles2",
			"TolDistHoles", "WOTolDistHoles" );

		setOkField( "FBraceletOK", "FBracelet", "DiaFH2",
			"TolDiaFH", "WOTolDiaFH" );

		setOkField( "F1BraceletOK", "F1Bracelet", "FuncHoleWidth",
			"TolFuncHoleWidth", "WOTolFuncHoleWidth" );

		setOkField( "F2BraceletOK", "F2Bracelet", "FuncHoleDepth",
			"TolFuncHoleDepth", "WOTolFuncHoleDepth" );
		
		setOkField( "OBraceletOK", "OBracelet", "DiaPinHPBDD",
				"TolDiaPinHPBDD", "WOTolDiaPinHPBDD" );
		
		setOkField( "PBraceletOK", "PBracelet", "DiaPinBPBDD",
				"TolDiaPinBPBDD", "WOTolDiaPinBPBDD" );
		
		setOkField( "QBraceletOK", "QBracelet", "DiaPinBP2",
				"TolDiaPinBP2", "WOTolDiaPinBP2" );
		
		setOkField( "H1BraceletOK", "H1Bracelet", "ThickHolePartBDD",
				"TolThickHolePartBDD", "WOTolThickHolePartBDD" );
		
		setOkField( "H2BraceletOK", "H2Bracelet", "ThickBuckPartBDD",
				"TolThickBuckPartBDD", "WOTolThickBuckPartBDD" );
		
		setOkField( "H1BraceletBOK", "H1BraceletB", "ThickHPBDDCrown",
				"TolThickHPBDDCrown", "WOTolThickHPBDDCrown" );
		
		setOkField( "H2BraceletBOK", "H2BraceletB", "ThickBPBDDCrown",
				"TolThickBPBDDCrown", "WOTolThickBPBDDCrown" );
		
		setOkField( "L1BraceletOK", "L1Bracelet", "ThicknessTipBDD",
				"TolThicknessTipBDD", "WOTolThicknessTipBDD" );
		
		setOkField( "L2BraceletOK", "L2Bracelet", "ThicknessBuckBDD",
				"TolThicknessBuckBDD", "WOTolThicknessBuckBDD" );
		
		setOkField( "IBraceletOK", "IBracelet", "ThicknessRimBDD",
				"TolThicknessRimBDD", "WOTolThicknessRimBDD" );

		setOkField( "JBraceletOK", "JBracelet", "ThornHoleW2",
				"TolThornHoleW", "WOTolThornHoleW" );

		setOkField( "KBraceletOK", "KBracelet", "ThornHoleD2",
				"TolThornHoleD", "WOTolThornHoleD" );

		setOkField( "N1BraceletOK", "N1Bracelet", "EyeThickHPBDD",
				"TolEyeThickHPBDD", "WOTolEyeThickHPBDD" );

		setOkField( "N2BraceletOK", "N2Bracelet", "EyeThickBPBDD",
				"TolEyeThickBPBDD", "WOTolEyeThickBPBDD" );

		setOkField( "N3BraceletOK", "N3Bracelet", "EyeThickBP2BDD",
				"TolEyeThickBP2BDD", "WOTolEyeThickBP2BDD" );

		setOkField( "M1BraceletOK", "M1Bracelet", "BFLoopBDD",
				"TolBFLoopBDD", "WOTolBFLoopBDD" );

		setOkField( "M2BraceletOK", "M2Bracelet", "BLLoopBDD",
				"TolBLLoopBDD", "WOTolBLLoopBDD" );
		
		setOkField( "R1BraceletOK", "R1Bracelet", "CutWidAppHole",
				"CutWidAppHoleTolP", "CutWidAppHoleTolM" );
		
		setOkField( "R2BraceletOK", "R2Bracelet", "CutDepAppHole",
				"CutDepAppHoleTolP", "CutDepAppHoleTolM" );
		
		setOkField( "R3BraceletOK", "R3Bracelet", "CutWidAppBrac",
				"CutWidAppBracTolP", "CutWidAppBracTolM" );
		
		setOkField( "R4BraceletOK", "R4Bracelet", "CutDepAppBrac",
				"CutDepAppBracTolP", "CutDepAppBracTolM" );
		
		setOkField( "MC0101OK", "MC0101", "MC0101", "TolMC0101", "WOTolMC0101" );
		setOkField( "MC0102OK", "MC0102", "MC0102", "TolMC0102", "WOTolMC0102" );
		setOkField( "MC0103OK", "MC0103", "MC0103", "TolMC0103", "WOTolMC0103" );
		setOkField( "MC0104OK", "MC0104", "MC0104", "TolMC0104", "WOTolMC0104" );
		setOkField( "MC0105OK", "MC0105", "MC0105", "TolMC0105", "WOTolMC0105" );
	}
	
	
	/**
	 * Sets okField to true only when the measured value lies inside [target - minus tolerance,
	 * target + plus tolerance], with both bounds inclusive. Example: with target 10.0, plus 0.2
	 * and minus 0.1, the values 9.9 and 10.2 pass and 10.25 fails.
	 */
	private void setOkField( String okField, String field, String projectField, 
			String projectFieldTolPlus, String projectFieldTolMinus) {

		Application application = document.getApplication();
		
		// Starts as false, so any missing input writes false instead of leaving the old flag in
		// place.
		boolean isOK = false;
		
		double tolerancePlus = 0.0, toleranceMinus = 0.0;
		Document project = null;
		
		// A missing link is logged and an access denial is ignored. Both leave project null, so
		// the flag becomes false.
		try {
			project = document.followLink("Project",false);
		} catch( DataNotFoundException e) {
			application.log( e );
		} catch( AccessException e) {
		}
		
		// Only the measured and target values are required. A null tolerance counts as zero, so
		// with both tolerances empty only the exact target passes.
		if (project==null 
			|| document.getValue(field).isNull()
			|| project.getValue(projectField).isNull()) {
			// missing values: stays not OK
		} else {
			double actualValue = document.doubleValue( field );
			double projectValue = project.doubleValue( projectField );

			if (!project.getValue(projectFieldTolPlus).isNull()) {
				tolerancePlus = project.doubleValue( projectFieldTolPlus );
			}

			if (!project.getValue(projectFieldTolMinus).isNull()) {
				toleranceMinus = project.doubleValue( projectFieldTolMinus );
			}
			
			// Tolerances are treated as magnitudes, and the minus tolerance is subtracted. A
			// stored negative minus tolerance therefore moves the lower bound above the target.
			if (actualValue < projectValue-toleranceMinus
		   		|| actualValue > projectValue+tolerancePlus) {
				isOK = false;
			} else {
				isOK =true; 
			}
		}
		
		// Written on every path, so it overwrites any earlier result.
		document.setValue(okField,isOK);
	}//setOkField
	
}
