/*
 * Passes every event to DefaultTemplateActionListener. afterCreate prefills a new travel request
 * with the current user's personal number, name, first name and cost center, and marks the travel
 * as unchecked. beforeUpdate and onChange_Project take no action.
 */
package de.norvovex.templates.application;

import com.infodesire.v20.action.listener.DefaultTemplateActionListener;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

import de.norvovex.pmkernel2.constants.TravelStatus;
import de.norvovex.projectile.Projectile;

import java.awt.event.ActionEvent;

public class ActionListener_OfficialTravelRequest extends DefaultTemplateActionListener {

	@Override
	public void actionPerformed(ActionEvent ae) throws Exception {
		
		super.actionPerformed(ae);
		
	}	

	public void afterCreate(ActionEvent ae, Document officialTravelOrder) throws Exception{

		
		Application app = officialTravelOrder.getApplication();
		Projectile projectile = (Projectile)app.getComponentOfType(Projectile.class);
		
		/*
		 * Vorbelegung der Felder Personalnummer, Name, Vorname, KST aus dem Benutzer
		 */
		Document user = projectile.getUser();
		// Each value is copied as a string, and only when the user document has that field and it
		// is not null. Anything missing leaves the matching request field unchanged.
		if(user.hasValue("PersonalNumber") && !user.get("PersonalNumber").isNull())
		{
			officialTravelOrder.setValue("PersonalNumber", user.stringValue("PersonalNumber"));				
		}
		if(user.hasValue("Name") && !user.get("Name").isNull())
		{
			officialTravelOrder.setValue("EmployeeName", user.stringValue("Name"));
		}
		if(user.hasValue("FirstName") && !user.get("FirstName").isNull())
		{
			officialTravelOrder.setValue("EmployeeFirstName", user.stringValue("FirstName"));
		}
		if(user.hasValue("CostCenter" )&& !user.get("CostCenter").isNull() )
		{
			officialTravelOrder.setValue("MasterCostCenter", user.stringValue("CostCenter"));
		}	
		
	    // Reise als ungeprueft markieren
		if(officialTravelOrder.hasValue("TravelChecked")) officialTravelOrder.setValue("TravelChecked", TravelStatus.UNCHECKED.getName());
		
	}
	
	public void beforeUpdate(ActionEvent ae, Document officialTravelOrder) throws Exception
	{
	}
	
	
	public void onChange_Project(ActionEvent ae, Document officialTravelOrder) throws Exception
	{
	}
	
}
