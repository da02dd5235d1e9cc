/*
 * Computes how much a provided meal reduces a travel's per diem and stores it in the Food's
 * Amount. calculateMealAmount takes the per-meal rate from the flat rate document, either from a
 * field named after the meal or as a percentage of the full day allowance. It multiplies that rate
 * by Number and rounds to two decimals. sameOrAfterDay decides whether the meal falls on or after
 * the travel's first day.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

/**
 * Business object for a Food document: meals provided during a travel (field Travel) on a Date.
 * FoodCost names the meal (Breakfast, Lunch, Dinner, BreakfastHotel), Number how many were
 * provided, Amount the reduction of the travel's per diem allowance they cause.
 */
public class Food extends BusinessObjectImpl
{
    /**
     * Reduction per meal in percent of the full day allowance, where the flat rate does not name
     * an amount for the meal itself.
     */
    private static final double BREAKFAST_PERCENT = 20.0;
    private static final double MEAL_PERCENT = 40.0;

    public Food ( Document bobData )
    {
        super ( bobData );
    }


    /**
     * Sets the Amount of a meal: Number times the reduction of one such meal. The reduction is
     * the flat rate's field named after the meal (FoodCost, e.g. "Lunch") if it has one;
     * otherwise a breakfast takes 20 % and a lunch or dinner 40 % of the flat rate's allowance
     * for a full day (FullDay, else Amount). A hotel breakfast paid by receipt keeps the amount of
     * its receipt. Without a flat rate, or a travel that has not begun at the meal's date, the
     * amount is 0.
     */
    public static void calculateMealAmount ( Document food, Document flatRate, DateTime travelBegin )
    {
        // A missing FoodCost becomes "", which is never looked up in the flat rate and falls to
        // the 40 % rate in the else branch.
        String meal = food.getValue ( "FoodCost" ).isNull () ? "" : food.stringValue ( "FoodCost" );
        if ( meal.equals ( "BreakfastHotel" ) && food.hasValue ( "Receipt" ) && !food.getValue ( "Receipt" ).isNull () )
        {
            return;
        }

        // A null Number counts as one meal.
        double number = food.getValue ( "Number" ).isNull () ? 1.0 : food.doubleValue ( "Number" );
        double reduction = 0.0;

        // Without a travel begin or a meal date, the meal is treated as started.
        boolean started = travelBegin == null || food.getValue ( "Date" ).isNull ()
                || sameOrAfterDay ( food.dateTimeValue ( "Date" ), travelBegin );

        if ( flatRate != null && started )
        {
            if ( !meal.equals ( "" ) && flatRate.hasValue ( meal ) && !flatRate.getValue ( meal ).isNull () )
            {
                reduction = flatRate.doubleValue ( meal );
            }
            else
            {
                double fullDay = InvoiceLine.value ( flatRate, "FullDay" );
                if ( fullDay == 0.0 )
                {
                    fullDay = InvoiceLine.value ( flatRate, "Amount" );
                }
                // BreakfastHotel also starts with "Breakfast" and gets 20 %. Example: FullDay 28
                // and two lunches give 28 * 40 / 100 = 11.2 each, so Amount is 22.4.
                double percent = meal.startsWith ( "Breakfast" ) ? BREAKFAST_PERCENT : MEAL_PERCENT;
                reduction = fullDay * percent / 100.0;
            }
        }

        food.setValue ( "Amount", Value.round ( number * reduction, 2 ) );
    }


    private static boolean sameOrAfterDay ( DateTime date, DateTime begin )
    {
        // Compares by year, then by day of year, so the time of day is ignored; a date in a later
        // year always counts, whatever its day.
        int y = date.get ( java.util.Calendar.YEAR ) - begin.get ( java.util.Calendar.YEAR );
        if ( y != 0 )
        {
            return y > 0;
        }
        return date.get ( java.util.Calendar.DAY_OF_YEAR ) >= begin.get ( java.util.Calendar.DAY_OF_YEAR );
    }
}
