/*
 * Builds AccountingSystemView screens. The constructor registers the application with
 * AccountingSystem2. The new* methods create a view and show it, while showTransaction fills a
 * view the caller supplies.
 */
package de.norvovex.accounting.view;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.gui.View;

import de.norvovex.accounting.AccountingSystem2;

public class AccountingSystemManager {
  protected Application application;

  public AccountingSystemManager( Application application) {
    this.application = application;
    AccountingSystem2.setAccountingSystem(application);
  }

  public void newTransaction() {
    View view = application.getViewManager().createView();
    new AccountingSystemView(application, view, true);
    application.showView(view);
  }

  public void newSimpleTransaction() {
    View view = application.getViewManager().createView();
    // Differs from newTransaction only in passing false instead of true to the view.
    new AccountingSystemView(application, view, false);
    application.showView(view);
  }

  /**
   * This neither creates nor shows a view; the caller's view is used as given.
   */
  public void showTransaction(View view, String documentId) {
    new AccountingSystemView(application, view, documentId);
  }

  public void showTransaction(View view, String documentId, int entryId) {
    new AccountingSystemView(application, view, documentId, entryId);
  }
}
