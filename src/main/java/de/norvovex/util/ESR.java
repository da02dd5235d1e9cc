package de.norvovex.util;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.locale.LocalizedString;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.project.printing.PrintingSettings;
import de.norvovex.projectile.Projectile;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Class to compute the ESR codes
 * 
 */
public class ESR {

  public enum ReceiptType {
    PAYMENT_CHF( "01" ),
    PAYMENT_EUR( "21" ),
    CREDIT_OWN_ACCOUNT_CHF( "11" ),
    CREDIT_OWN_ACCOUNT_EUR( "23" ),
    CASH_CHF( "03" );
    
    private String number;
    
    public String getNumber() {
      return number;
    }

    private ReceiptType( String number ) {
      this.number = number;
    }
  }
  
  public static final int AMOUNT_PRECISION = 2;
  
  private Application application;
  
  private ReceiptType receiptType;
  
  private double amount;
  
  private String reference;
  
  private String referenceWithoutCheckDigit;
  
  private String code;
  
  private String subscriberNumber;
  
  private String integralPart;
  
  private String decimalPart;
  
  
  public String getReference() {
    return reference;
  }


  public String getCode() {
    return code;
  }


  public String getIntegralPart() {
    return integralPart;
  }


  public String getDecimalPart() {
    return decimalPart;
  }


  /**
   * All results are computed here. esr() fills the reference and code, then createAmountParts()
   * splits the amount for printing.
   */
  public ESR( ReceiptType receiptType, double amount, String referenceNumber,
      String subscriberNumber, Application application ) {
    super();
    this.receiptType = receiptType;
    this.amount = amount;
    this.referenceWithoutCheckDigit = referenceNumber;
    this.subscriberNumber = subscriberNumber;
    this.application = application;
    esr();
    createAmountParts();
  }


  /**
   * Formats the amount with two decimals in the printing settings' number format and splits it at
   * that format's decimal separator, falling back to ",".
   * E.g. "1'234,50" yields the integral part "1234" (non-digits stripped) and the decimal part
   * "50". If no separator is found, the decimal part is empty.
   */
  private void createAmountParts() {
    
    String amountString = StringUtils.printPrecision( amount, AMOUNT_PRECISION );
    
    String decimalSeparator = ",";
    
    Projectile projectile = (Projectile) application.getComponentOfType( Projectile.class );
    
    PrintingSettings settings = projectile.getPrintingSettings();
    DecimalFormat format = settings.createDecimalFormat();
    if ( format != null ) {
      format.setMinimumFractionDigits( AMOUNT_PRECISION );
      format.setMaximumFractionDigits( AMOUNT_PRECISION );
      // Rounded to whole cents as esr() does, so the printed amount matches the code line.
      amountString = format.format( Math.round( amount * 100 ) / 100.0 );
      if ( format.getDecimalFormatSymbols() != null ) {
        decimalSeparator = "" + format.getDecimalFormatSymbols().getDecimalSeparator();
      }
    }
    
    String[] parts = amountString.split( Pattern.quote( decimalSeparator ) );
    
    integralPart = parts[0];
    integralPart = integralPart.replaceAll( "[^0-9]", "" );
    decimalPart = parts.length == 2? parts[1] : "";
  }


  /**
   * Compute the ESR reference and code.
   * 
   */
  private void esr() {
    // Definition of the algorithm
    int[] alg = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };
    String BBT = "";
    // Reading the input characteristics
    String bl = receiptType.getNumber();
    // Amount is multiplied by 100 to convert Swiss Francs to Rappen
    // The amount in Rappen has to fit into 10 digits
    double bg = amount * 100;
    // Amounts below 0.01 or above 99999999.99 cannot be encoded. The code line then carries the
    // localized error text in place of the digits.
    if ( bg < 1 || bg > 9999999999d ) {
      BBT = new LocalizedString( "ESR", "Incorrect amount" ).toString( application );
    } else {
      // Rounding absorbs floating-point error, e.g. 0.29 * 100 = 28.999999999999996 becomes 29.
      // The result is left-padded to 10 digits: 12.50 gives "0000001250", and with type "01" the
      // base part is "010000001250".
      String bt = "000000000000000" + Math.round( bg );
      bt = bt.substring( bt.length() - 10 );
      String bb = bl + bt;
      // The base part is now available
      // Now we have to compute the Restkontrolle
      // The result is stored in R1
      int R1 = 0;
      for ( int i = 0; i < bb.length(); i++ ) {
        int Rbb = R1 + Integer.parseInt( "" + bb.charAt( i ) );
        R1 = alg[Rbb % 10];
      }
      // Compute the last check digit using the reminder
      int P1 = ( 10 - R1 ) % 10;
      // P1 is 0, not 10, when R1 is 0, so the appended check is always one digit.
      BBT = bb + P1;
    }
      
    // Compute the customer reference code, padded with 0-s to 15 or 26 characters
      String rg = referenceWithoutCheckDigit.replaceAll( " ", "" );
      int rl = rg.length();
      // References of up to 15 digits are padded to 15. Those of 16 or more are padded to 26,
      // keeping only the last 26 characters. E.g. "123" becomes "000000000000123".
      if ( rl < 16 ) {
        rg = "000000000000000" + rg;
        rg = rg.substring( rg.length() - 15 );
        rl = rg.length();
      } else {
        rg = "00000000000000000000000000" + rg;
        rg = rg.substring( rg.length() - 26 );
        rl = rg.length();      
      }
      String[] ro = new String[rg.length()];
      for ( int i = 0; i < rg.length(); i++ ) {
        ro[i] = "" + rg.charAt( i );
      }
      int R2 = 0;
      for ( int j = 0; j < rl; j++ ) {
        try {
          // Any non-digit left after removing spaces aborts construction with a
          // NumberFormatException.
          int Rpr = R2 + Integer.parseInt( ro[j] );
          R2 = alg[Rpr % 10];
        } catch ( NumberFormatException e ) {
          throw new NumberFormatException( "Error parsing reference: only numbers are allowed" );
        }
      }
      // Compute the last check digit using the reminder
      int P2 = ( 10 - R2 ) % 10;
      String RNK = "";
      // After padding, rl is always 15 or 26, so exactly one grouping applies. The 26-digit form
      // prints groups of 2+5+5+5+5+4 digits, and the 15-digit form groups of 1+5+5+4. Both end
      // with the check digit.
      if ( rl == 26 )
        RNK = ro[0] + ro[1] + " " + ro[2] + ro[3] + ro[4] + ro[5] + ro[6] + " " + ro[7] + ro[8]
            + ro[9] + ro[10] + ro[11] + " " + ro[12] + ro[13] + ro[14] + ro[15] + ro[16] + " "
            + ro[17] + ro[18] + ro[19] + ro[20] + ro[21] + " " + ro[22] + ro[23] + ro[24] + ro[25]
            + P2;
      if ( rl == 15 )
        RNK = ro[0] + " " + ro[1] + ro[2] + ro[3] + ro[4] + ro[5] + " " + ro[6] + ro[7] + ro[8]
            + ro[9] + ro[10] + " " + ro[11] + ro[12] + ro[13] + ro[14] + P2;
      String RNE = rg + P2;
      String TN = subscriberNumber.replaceAll( "-", "" );
      this.reference = RNK;
      // Layout: base part with check digit, ">", unspaced reference with check digit, "+ ",
      // subscriber number without dashes, ">".
      this.code = BBT + ">" + RNE + "+ " + TN + ">";
    }
}
