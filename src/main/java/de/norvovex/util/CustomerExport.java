/*
 * Writes customers and their contacts to a semicolon-separated CSV file under a per-user "charts"
 * directory. The constructor picks an unused numbered file name and opens the writer. The writer
 * is shared by writeFileHeader and writeFileData, so the header is written once before the data
 * rows. getFieldValue resolves a field from a linked document, such as an employee, a currency or
 * the owning customer.
 */
package de.norvovex.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.application.Fullname;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.projectile.Projectile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomerExport
{
  Application application;
  PrintWriter out;
  public String filename = "";
  public String userName = "";
  /**
   * Shared by all instances in the process. It numbers files 1 to 999 and then starts again at 1;
   * the constructor skips names whose file already exists.
   */
  static int counter = 1;


  public CustomerExport(Application _application)
  {
    application = _application;
    // The directory name comes from the current user's "Employee" value, with spaces turned into
    // underscores and then purified, so each user gets a separate subdirectory.
    userName = ((Projectile)application.getComponentOfType(Projectile.class)).getUser().stringValue("Employee");
    if (userName.indexOf(" ") > -1)
      userName = userName.replace(' ','_');
    userName = StringUtils.purifyFileName(userName);
    String pathName = Fullname.fullname(".") + File.separatorChar + "charts" + File.separatorChar + userName;
    File file = new File(pathName);
    file.mkdirs();

    setFileName();
    // The first call plus up to 998 more tries 999 names, matching the counter's range 1 to 999,
    // and the loop stops at the first name with no existing file.
    for (int tries = 1; tries < 999 && new File(file, filename).exists(); tries++)
      setFileName();

    try
    {
        // Names of existing files were skipped above; only when all are taken is one overwritten.
        out = new PrintWriter(new BufferedWriter(new FileWriter(pathName + File.separatorChar + filename)));
    }
    catch (IOException e) { System.out.println(e); }

  }



  /**
   * Names are "Contact", then year, month and day with no zero padding, then "_" and the counter
   * padded to three digits.
   */
  private void setFileName()
  {
    // Generating filename
    Calendar calendar = new GregorianCalendar();
    String currentDate = String.valueOf(calendar.get(Calendar.YEAR)) + String.valueOf(calendar.get(Calendar.MONTH) + 1) + String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    // The counter is post-incremented, so after 999 is used it holds 1000 and is reset here on the
    // next call.
    if (counter > 999) { counter = 1; }
    // The counter is padded to three digits: 7 becomes "_007", 42 becomes "_042" and 123 becomes
    // "_123".
    if (counter < 10) { filename = "Contact" + currentDate + "_00" + String.valueOf(counter) + ".csv"; }
    else if (counter >= 10 && counter < 100) { filename = "Contact" + currentDate + "_0" + String.valueOf(counter) + ".csv"; }
    else if (counter >= 100) { filename = "Contact" + currentDate + "_" + String.valueOf(counter) + ".csv"; }
    counter++;
  }



  public void writeFileHeader(Document customer)
  {
    // Writing header.
    int i = 0;
    String customerCaptions = "";

    // The loop stops six fields before the end. With size 10 it writes captions 0 to 3 and leaves
    // i at 4; the steps below then write captions 5 and 7.
    for(i = 0; i < customer.size() - 6; i++)
    {
       customerCaptions += customer.getCaption(i) + ";";
    }

    ////
    // Skipping one field, then writing the next caption.
    ////

    i++;
    customerCaptions += customer.getCaption(i) + ";";

    ////
    // Skipping another field, then writing the next caption.
    ////

    i += 2;
    customerCaptions += customer.getCaption(i) + ";";

    ////
    // Writing the captions of the first contact document.
    ////

    ValueList contacts = customer.collectionValue("Contacts");

    String contactCaptions = "";

    // Only the first contact (k == 0) supplies captions, taking all of its fields, but every
    // contact document is still loaded.
    for (int k = 0; contacts != null && k < contacts.size(); k++)
    {
      Value contactValue = contacts.get(k);
      DocumentLink contactLink = contactValue.documentLinkValue();
      Document contactDocument = null;
      try
      {
        contactDocument = application.getDocument(contactLink);
        if (k < 1) {
          for(int j = 0; j < contactDocument.size(); j++)
          {
            contactCaptions += contactDocument.getCaption(j) + ";";
          } // inner for
        } // if
      } // try
      catch(DatastoreException ex)
      {
         // Failures go to the application's handler, and the header is still written with whatever
         // contact captions were collected.
         application.handleException(ex);
      }
      catch(AccessException ex)
      {
         application.handleException(ex);
      }
    } // for

    ////
    // Writing the header line.
    ////

    out.println(customerCaptions + contactCaptions);
    out.flush();
  }

  public void writeFileData(Document customer)
  {
    String line = "";

    ////
    // Writing Customer Document Fields.
    // Writing all fields up to "Employee". After that the special
    // fields are written one by one.
    ////

    for(int j = 0; j < customer.size(); j++)
    {
      String fieldName = customer.getName(j);
      // The loop writes fields only up to "Employee", so the column order depends on the field
      // order of the customer document. The special columns follow in a fixed order: employee,
      // PaymentPeriod, Currency, HourlyPrice, Product and Note.
      if(fieldName.equals("Employee"))
        break;

      String fieldValue = customer.stringValue(fieldName);

      // Empty fields are written as empty quoted values
      if(fieldValue != null)
         line += "\"" + StringUtils.change("\"", "\"\"", fieldValue) + "\"" + ";";
      else
         line += "\"\"" + ";";
    }

    String employeeCaption = "";

    // The employee column is "Title FirstName Name" taken from the linked document, and any part
    // that is null is left out together with its space.
    if (customer.documentLinkValue("Employee") != null)
    {
      DocumentLink employeeLink = customer.documentLinkValue("Employee");
      String title = getFieldValue(employeeLink, "Title");
      String firtsName = getFieldValue(employeeLink, "FirstName");
      String name = getFieldValue(employeeLink, "Name");

      if (title != null)
        employeeCaption = title + " ";
      if (firtsName != null)
        employeeCaption += firtsName + " ";
      if (name != null)
        employeeCaption += name;

      line += "\"" + StringUtils.change("\"", "\"\"", employeeCaption) + "\"" + ";";
    } else {
      line += "\"\"" + ";";
    }

    if (customer.stringValue("PaymentPeriod") != null)
      line += "\"" + StringUtils.change("\"", "\"\"", customer.stringValue("PaymentPeriod")) + "\"" + ";";
    else
      line += "\"\"" + ";";
    if (customer.documentLinkValue("Currency") != null)
    {
      DocumentLink currencyLink = customer.documentLinkValue("Currency");
      // getFieldValue returns "" when the lookup fails, so only a null field value in the currency
      // document reaches change here.
      String currency = getFieldValue(currencyLink, "Currency");
      line += "\"" + StringUtils.change("\"", "\"\"", currency) + "\"" + ";";
    } else {
      line += "\"\"" + ";";
    }
    if (customer.stringValue("HourlyPrice") != null)
      line += "\"" + StringUtils.change("\"", "\"\"", customer.stringValue("HourlyPrice")) + "\"" + ";";
    else
      line += "\"\"" + ";";
    if (customer.stringValue("Product") != null)
      line += "\"" + StringUtils.change("\"", "\"\"", customer.stringValue("Product")) + "\"" + ";";
    else
      line += "\"\"" + ";";

    if (customer.stringValue("Note") != null)
    {
      String note = customer.stringValue("Note");
      note = StringUtils.change("\"", "\"\"", note);

      line += "\"" + note + "\"" + ";";
    } else {
      line += "\"\"" + ";";
    }

    ////
    // Writing Contact Document Fields.
    // One line per contact: customer fields followed by the contact fields.
    ////

    ValueList contacts = customer.collectionValue("Contacts");

    // The customer part is repeated on one output line per contact, so a customer with no contacts
    // produces no line.
    if(contacts != null)
    {
      for (int k = 0; k < contacts.size(); k++)
      {
        Value contactValue = contacts.get(k);
        DocumentLink contactLink = contactValue.documentLinkValue();
        Document contactDocument;
        String contactValues = "";

        try
        {
          contactDocument = application.getDocument(contactLink);
          // The last contact field is not written.
          for(int j = 0; j < contactDocument.size() - 1; j++)
          {
            String fieldName = contactDocument.getName(j);
            String fieldValue = null;
            // The Customer link is replaced by the linked customer's "Customer1" value rather than
            // written as a link.
            if (fieldName.equals("Customer"))
            {
              DocumentLink customerLink = contactDocument.documentLinkValue("Customer");
              fieldValue = getFieldValue(customerLink, "Customer1");
            } else {
              fieldValue = contactDocument.stringValue(fieldName);
            }
            if(fieldValue != null) {
              contactValues +=  "\"" + StringUtils.change("\"", "\"\"", fieldValue) + "\"" + ";";
            } else {
              contactValues +=  "\"\"" + ";";
            }
          } // inner for
        } // try
        catch(DatastoreException ex)
        {
           // After a failure the line is still printed, containing only the contact values
           // gathered before it.
           application.handleException(ex);
        }
        catch(AccessException ex)
        {
           application.handleException(ex);
        }

        // Writing line.
        out.println(line + contactValues);
      } // for
    } // if
    out.flush();
  }


  /**
   * The method returns "" when the link is null, the document is null or loading throws. Otherwise
   * it returns the field's string value, which may be null.
   */
  private String getFieldValue(DocumentLink sourceDocumentLink, String field)
  {
    Document source = null;
    String fieldValue = "";

    if (sourceDocumentLink != null) {
      try
      {
        source = application.getDocument(sourceDocumentLink);
        if (source != null)
          fieldValue = source.stringValue(field);
      }
      catch (Exception _e)
      {
        System.out.println("Exception in application.getDocument()");
      }
    }

    return fieldValue;
  }

}
