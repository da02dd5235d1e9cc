/*
 * Formats numeric values as text, rounded to a fixed number of decimals and printed with the
 * number format of the translator's locale; a null value yields an empty string.
 */
package de.norvovex.util;

import com.infodesire.v20.document.TemplateBasedValueFormat;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.locale.Translator;
import com.infodesire.v20.util.StringUtils;

import java.text.NumberFormat;

public class DoubleFormat extends TemplateBasedValueFormat {
  
  /**
   * Decimals to round to and print, two with the no-argument constructor; no range check.
   */
  private int precision;
  
  public DoubleFormat() {
    precision = 2;
  }
  
  public DoubleFormat( int precision ) {
    this.precision = precision;
  }

  public String format( Translator translator, Value value ) {
    if ( value.isNull() ) return "";
    // Values of type 0 that differ from their plain double form are printed unchanged
    if ( value.getType() == 0 ) {
      if ( !value.equals( new Value( value.doubleValue() ) ) ) {
        return value.toString();
      }
    }
    value.round( precision );
    return StringUtils.printPrecision(
        value.doubleValue(), precision, null, NumberFormat.getNumberInstance( translator.getLocale() ) );
  }

}
