/*
 * Holds a project number, its budget limit and the amount by which that limit was exceeded, all
 * set once in the constructor and read through accessor methods.
 */
package de.norvovex.pmkernel.util;

public class BudgetLimitExcessInfo {
  
  String projectNumber;
  double budgetLimit;
  double exceededBudgetLimit;
  
  public BudgetLimitExcessInfo(String projectNumber, double budgetLimit, double exceededBudgetLimit) {
    this.projectNumber = projectNumber;
    this.budgetLimit=budgetLimit;
    this.exceededBudgetLimit = exceededBudgetLimit;
  }

  public String projectNumber() {
    return projectNumber;
  }

  public double budgetLimit() {
    return budgetLimit;
  }
  
  public double budgetLimitExcess() {
    return exceededBudgetLimit;
  }

}
