/*
 * Configures the base address book for Employee documents. getDocumentType selects the documents,
 * INTERNAL marks them as internal, and getName labels the book.
 */
package de.norvovex.mail;

import com.infodesire.v20.access.DirectoryService;

/**
 * The internal address book of the staff: every Employee document as an internal recipient.
 */
public class EmployeeAddressbook extends AbstractEntityAddressbook {

  public EmployeeAddressbook( DirectoryService directoryService ) {
    super( INTERNAL, directoryService );
  }

  @Override
  public String getName() {
    return "Employees";
  }

  @Override
  public String getDocumentType() {
    return "Employee";
  }

}
