/*
 * Adapts the kernel TimeAccountingSystem to this package's Employee. The document is unwrapped
 * through a cast, so the employee must be an EmployeeDocument.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.TimeAccountingSystem;
import de.norvovex.pmkernel.document.EmployeeDocument;

import java.util.Calendar;
import java.util.Date;

/**
 * Delegates to the Employee class of this package by converting the employee document.
 */
public class LegacyTimeAccountingSystem implements TimeAccountingSystem {



    public double getRemainingHolidayUntil( de.norvovex.pmkernel.Employee employee, Date date ) {
        Document employeeDocument = ((EmployeeDocument)employee).getDocument();
        Employee employeeUtil = new Employee(employeeDocument);
        DateTime endDate = new DateTime(date);
        // Moves the end one calendar day past the given date before it is passed on.
        endDate.add( Calendar.DATE, 1 );
        double result;
        try {
            result = employeeUtil.calculateRemaningHoliday(endDate);
        } catch (Exception ex) {
            employeeDocument.getApplication().log(ex);
            result = 0;
        }
        return result;
    }


}
