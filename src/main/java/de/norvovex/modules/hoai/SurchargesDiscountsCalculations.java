/*
 * Computes three surcharge totals for a work-stage project and writes them to Surcharge11,
 * Surcharge36 and FreeSurcharge. The totals are only calculated when CustomFee is set and
 * FeeConfiguration is empty; otherwise a work-stage project gets all three set to 0, and other
 * projects are not changed. The linked SurchargeDiscountTypes are summed first, because that sum
 * feeds the refurbishment calculation; free surcharges are summed separately.
 * calculateSurchargeDiscount chooses the formula from the linked document's type.
 */
package de.norvovex.modules.hoai;

import com.infodesire.v20.J;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;

public class SurchargesDiscountsCalculations {


  public static void surchargesDiscountsCalculation( Application application, Document project,
      String projectType ) {

    double sum11 = 0;
    double sum36 = 0;
    double freeSurcharge = 0;

    if( HOAIUtils.isWorkStageProject( application, project ) ) {
      if( J.notNull( project.getValue( "CustomFee" ) ) &&
          J.isNull( project.getValue( "FeeConfiguration" ) ) ) {

        // One try covers all three loops, so a link that cannot be loaded stops the remaining
        // loops, and the partial sums are still written below.
        try {
          ValueList surchargeDiscountTypes = project.collectionValue( "SurchargeDiscountTypes" );
          if( surchargeDiscountTypes != null && surchargeDiscountTypes.size() >= 1 ) {
            for( Value surchargeDiscountTypesValue : surchargeDiscountTypes ) {
              Document surchargeDiscountDoc =
                  application.load( surchargeDiscountTypesValue.documentLinkValue() );
              sum11 += calculateSurchargeDiscount( project, surchargeDiscountDoc, 0 );
            }
          }

          ValueList refurbishmentModernizations =
              project.collectionValue( "RefurbishmentModernizations" );
          if( refurbishmentModernizations != null && refurbishmentModernizations.size() >= 1 ) {
            for( Value refurbishmentModernization : refurbishmentModernizations ) {
              Document surchargeDiscountDoc =
                  application.load( refurbishmentModernization.documentLinkValue() );
              // Each refurbishment line receives the finished sum11, which is why the surcharge
              // types are summed first.
              sum36 += calculateSurchargeDiscount( project, surchargeDiscountDoc, sum11 );
            }
          }

          ValueList freeSurchargeDiscounts = project.collectionValue( "FreeSurchargeDiscounts" );
          if( freeSurchargeDiscounts != null && freeSurchargeDiscounts.size() >= 1 ) {
            for( Value freeSurchargeDiscount : freeSurchargeDiscounts ) {
              Document freeSurchargeDiscountDoc =
                  application.load( freeSurchargeDiscount.documentLinkValue() );
              freeSurcharge += calculateSurchargeDiscount( project, freeSurchargeDiscountDoc, 0 );
            }
          }

        } catch( DataNotFoundException e ) {
          application.log( e );
        }
      }

      project.setValue( "Surcharge11", sum11 );
      project.setValue( "Surcharge36", sum36 );
      project.setValue( "FreeSurcharge", freeSurcharge );
    }
  }


  /**
   * Returns the amount for one linked document; a type outside the three handled ones, or a
   * SurchargeDiscountType or FreeSurchargeDiscount called with a nonzero surcharge11, yields 0.
   */
  private static double calculateSurchargeDiscount( Document project,
      Document surchargeDiscountDoc, double surcharge11 ) {

    double result = 0;
    double percent = 0;
    double percent2 = 0;
    double percent3 = 0;

    if( surchargeDiscountDoc.getType().equals( "SurchargeDiscountType" ) && surcharge11 == 0 ) {

      double customFee = project.doubleValue( "CustomFee" );
      int numberOfBuildings = surchargeDiscountDoc.intValue( "NumberOfBuildings" );


      boolean buildingInPlanning = surchargeDiscountDoc.getValue( "BuildingInPlanning" ).booleanValue();


      // Percent applies to buildings 1 to 4, Percent2 to 5 to 7, Percent3 from the 8th on; e.g.
      // fee 10000, 5 buildings, Percent 50, Percent2 25 gives 4 x 5000 + 2500 = 22500.
      for( int i = 0; i < numberOfBuildings; i++ ) {
        if( i <= 3 && surchargeDiscountDoc.intValue( "Percent" ) != 0 ) {

          percent = surchargeDiscountDoc.doubleValue( "Percent" ) / 100.0;
          // With BuildingInPlanning the first building adds the full fee, so the example above
          // becomes 10000 + 3 x 5000 + 2500 = 27500.
          if( buildingInPlanning && i == 0 ) {
            result = result + customFee;
          } else {
            result = result + customFee * percent;
          }

        } else if( i >= 4 && i <= 6 && surchargeDiscountDoc.intValue( "Percent2" ) != 0 ) {
          percent2 = surchargeDiscountDoc.doubleValue( "Percent2" ) / 100.0;
          result = result + customFee * percent2;
        } else if( i >= 7 && surchargeDiscountDoc.intValue( "Percent2" ) != 0 &&
            surchargeDiscountDoc.intValue( "Percent3" ) != 0 ) {
          percent3 = surchargeDiscountDoc.doubleValue( "Percent3" ) / 100.0;
          result = result + customFee * percent3;
        }
      }

    } else if( surchargeDiscountDoc.getType().equals( "RefurbishmentModernization" ) ) {

      if( surchargeDiscountDoc.booleanValue( "UseSurcharge11" ) ) {
        // With UseSurcharge11 and a nonzero sum, the base is sum11 instead of the fee; e.g. sum11
        // 22500, Percent 20, Percent2 50 gives 22500 x 0.2 x 0.5 = 2250.
        if( surcharge11 != 0 ) {
          percent = surchargeDiscountDoc.doubleValue( "Percent" ) / 100.0;
          percent2 = surchargeDiscountDoc.doubleValue( "Percent2" ) / 100.0;
          result = surcharge11 * percent * percent2;
        } else if( surcharge11 == 0 ) {
          double customFee = project.doubleValue( "CustomFee" );
          percent = surchargeDiscountDoc.doubleValue( "Percent" ) / 100.0;
          percent2 = surchargeDiscountDoc.doubleValue( "Percent2" ) / 100.0;
          result = customFee * percent * percent2;
        }
      } else {
        double customFee = project.doubleValue( "CustomFee" );
        percent = surchargeDiscountDoc.doubleValue( "Percent" ) / 100.0;
        percent2 = surchargeDiscountDoc.doubleValue( "Percent2" ) / 100.0;
        result = customFee * percent * percent2;
      }


    } else if( surchargeDiscountDoc.getType().equals( "FreeSurchargeDiscount" ) &&
        surcharge11 == 0 ) {
      double customFee = project.doubleValue( "CustomFee" );
      // A flat share of the fee, e.g. 10000 at Percent 5 gives 500; a negative Percent yields a
      // negative amount.
      result = customFee * ( surchargeDiscountDoc.doubleValue( "Percent" ) / 100.0 );
    }
    return result;
  }

}
