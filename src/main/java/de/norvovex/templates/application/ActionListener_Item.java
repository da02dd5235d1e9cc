/*
 * Validates an item and computes its Total as the selling price multiplied by the number of
 * billing periods between DateBegin and DateEnd. actionPerformed routes ValidityChecking and
 * AcceptChange to the two protected methods. valid merges the validator and document validity,
 * recalculates Total, flags reversed dates on DateEnd, and stores any failure on the document.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.application.ExtendedActionListener;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentValidator;
import com.infodesire.v20.document.DocumentValidity;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.util.DateTime;

import java.awt.event.ActionEvent;
import java.util.Calendar;

/**
 * Action listener for template "Item".
 *
 */
public class ActionListener_Item implements ExtendedActionListener {

    /**
     * Constructor.
     */
    public ActionListener_Item() {}


    /*
     * (non-Javadoc)
     * 
     * @see com.infodesire.v20.application.ExtendedActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) throws Exception {

        Document document = (Document) e.getSource();

        if (e.getActionCommand().equals("ValidityChecking")) {

            this.valid(document);

        } else if (e.getActionCommand().equals("AcceptChange")) {

            this.acceptChange(document);

        } else if (e.getActionCommand().equals("AfterInsert")) {
        } else if (e.getActionCommand().equals("BeforeDelete")) {
        }

    } // actionPerformed


    protected boolean valid(Document document) {

        document.getApplication();

        DocumentValidator validator = new DocumentValidator();
        // Either the validator result or the document's validity may be null; the merged value is
        // non-null only if something has been reported.
        DocumentValidity validity = validator.validate(document);
        this.acceptChange(document);
        if (validity == null) {
            validity = document.getValidity();
        } else {
            validity.add(document.getValidity());
        }

        // Total is only recomputed when DateBegin, DateEnd, Period and Total are all present;
        // SellingPrice is read without such a check.
        if (document.hasValue("DateBegin") && document.hasValue("DateEnd")
                && document.hasValue("Period") && document.hasValue("Total")) {

            DateTime begin = new DateTime(document.getValue("DateBegin").dateValue());
            DateTime end = new DateTime(document.getValue("DateEnd").dateValue());

            Value amount = document.getValue("SellingPrice");
            Value period = document.getValue("Period");

            double netto = amount.doubleValue();

            double nettoResult = netto;

            // Equal begin and end dates still count as one period, because the loop below runs at
            // least once.
            if (begin.compare(end) <= 0) {

                DateTime rangeDate = begin;
                int periods = 0;

                // count the periods started between begin and end
                while (rangeDate.compare(end) <= 0) {
                    // Each pass advances rangeDate by one period of the chosen kind and counts it.
                    // For Monthly from 1 January to 15 March, the steps reach 1 February, 1 March
                    // and 1 April, giving 3 periods.
                    if (period.compareTo((byte) 0, new Value("Daily"))) {
                        rangeDate.add(Calendar.DAY_OF_YEAR, 1);
                    } else if (period.compareTo((byte) 0, new Value("Weekly"))) {
                        rangeDate.add(Calendar.DAY_OF_YEAR, 7);
                    } else if (period.compareTo((byte) 0, new Value("Monthly"))) {
                        rangeDate.add(Calendar.MONTH, 1);
                    } else if (period.compareTo((byte) 0, new Value("Quartal"))) {
                        rangeDate.add(Calendar.MONTH, 3);
                    } else if (period.compareTo((byte) 0, new Value("Halfyearly"))) {
                        rangeDate.add(Calendar.MONTH, 6);
                    } else if (period.compareTo((byte) 0, new Value("Yearly"))) {
                        rangeDate.add(Calendar.YEAR, 1);
                    } else {
                        // An unknown period name counts as a single period and ends the loop, so
                        // Total equals the selling price once.
                        periods++;
                        break;
                    }

                    periods++;
                }

                nettoResult = nettoResult * periods;

                Value v = new Value(nettoResult);
                // The product is rounded to six decimal places before being written to Total.
                v.round(6);
                document.setValue("Total", v);

            } else {
                // Reversed dates leave Total unchanged and mark DateEnd with level 2.
                if (validity == null) {
                    validity = new DocumentValidity(document, (byte) 2, null);
                }
                validity.invalidateField("DateEnd", (byte) 2,
                        "Dates of begin and end of period in wrong order");
            }

        }

        if (validity != null) {

            document.setValidity(validity);

            return false;

        } else {
            return true;
        }

    } // valid


    /**
     * Returns true and leaves the document as it is, since the local validity is null.
     */
    protected boolean acceptChange(Document document) {

        DocumentValidity validity = null;

        if (validity != null) {

            document.setValidity(validity);

            return false;

        } else {

            return true;

        }
    } // acceptChange


}
