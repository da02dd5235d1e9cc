/*
 * Cost type with text fields and a place in a tree: getParentCost goes up one level and
 * getSubcosts lists the children.
 */
package de.norvovex.pmkernel;

/**
 * A cost type; costs form a tree through their parent cost.
 */
public interface Cost extends Entity {

	String getCost();

	void setCost( String cost );

	String getDescription();

	void setDescription( String description );

	Cost getParentCost();

	EntityList<Cost> getSubcosts();

	String getDatevCostAccount();

	void setDatevCostAccount( String datevCostAccount );

	String getNote();

	void setNote( String note );
}
