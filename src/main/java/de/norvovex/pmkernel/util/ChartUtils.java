/*
 * Reads project-manager and unit-manager access thresholds from the application's settings. It
 * then uses them to decide whether the user should see a job. When neither setting is set, the
 * old-style rule applies and access above 1 alone decides. Otherwise a general group relation,
 * project management or the job's employee, and a subordinate employee can each admit the job.
 * hasField checks a report's visible columns for a field name.
 */
package de.norvovex.pmkernel.util;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.access.AccessManager;
import com.infodesire.v20.access.User;
import com.infodesire.v20.application.Application;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.Value;
import com.infodesire.v20.document.ValueList;
import com.infodesire.v20.document.template.DocumentTemplate;
import com.infodesire.v20.report.ReportColumn;
import com.infodesire.v20.report.ReportDefinition;
import com.infodesire.v20.util.StringUtils;

import de.norvovex.config.ProjectileSettings;
import de.norvovex.projectile.Projectile;

public class ChartUtils
{
	public static ChartAccessLevel getChartAccessLevels(Application application)
	{
		// These defaults are kept when both settings are empty, which also keeps old-style access
		// on.
		byte projectManagerAccess=1;
		byte unitManagerAccess=1;
		boolean oldStyleAccess=true;
		
		Projectile projectile = (Projectile) application.getComponentOfType(Projectile.class);
		ProjectileSettings settings=projectile.getSettings();
		
		String settingUnitManagerAccess=settings.getUnitManagerAccess();
		String settingProjectManagerAccess=settings.getProjectManagerAccess();
		
		// If either setting is non-empty the new style is used. An empty setting leaves its
		// threshold at 1.
		if ((!StringUtils.isEmpty(settingProjectManagerAccess)) || (!StringUtils.isEmpty(settingUnitManagerAccess)))
		{
			oldStyleAccess=false;
			if (!StringUtils.isEmpty(settingUnitManagerAccess))
				unitManagerAccess=AccessManager.getAccessCode(settingUnitManagerAccess);
			if (!StringUtils.isEmpty(settingProjectManagerAccess))
				projectManagerAccess=AccessManager.getAccessCode(settingProjectManagerAccess);			
		}
		 
		return new ChartAccessLevel(projectManagerAccess, unitManagerAccess, oldStyleAccess);
	}
	
	public static boolean isJobToBeAdded(Document userEmployeeDoc,  Document currentJob, ValueList subordinates, ChartAccessLevel chartAccessLevel)
	{
	    // A null job is never added.
	    if (currentJob==null)
	    	return false;
		
		Application application=userEmployeeDoc.getApplication();
		boolean oldStyleAccess=chartAccessLevel.getOldStyleAccess();
		byte projectManagerAccess=chartAccessLevel.getProjectManagerAccess();
		byte unitManagerAccess=chartAccessLevel.getUnitManagerAccess();
	
		if (oldStyleAccess)
		{
			if ((currentJob.getAccess() > 1))
			{
				return true;
			}
			else
			{
				return false;	
			}	
		}

		boolean addJob=false;
		
		AccessManager accessManager=application.getAccessManager();
		User user=accessManager.getUserByName(application.getClientId(), userEmployeeDoc.stringValue("Employee"));
		DocumentTemplate template=application.getTemplate("Job");
		Value generalAccessRights=template.getProperty("GeneralAccessRights");
		//check groups for general access rights - has priority over free access
		byte generalRelation=accessManager.getGeneralRelation("Default", "Job", user, null);
		
		// Relation code 6 gives priority to the template's GeneralAccessRights. Its first
		// character is read as a digit, so "3..." gives 3, and 2 or more returns true at once.
		if (generalRelation==6)
		{
			String accessRightsString=generalAccessRights.stringValue();
			byte generalDocAccess= (byte) (accessRightsString.charAt(0) - '0');
			if (generalDocAccess>=2)
			{
				return true;
			}
		}		
		
		Value employeeValue=currentJob.getValue("Employee");
		
		// Access above 1 is required for the project-manager and own-job checks. A project manager
		// also needs access at least projectManagerAccess. Otherwise the job's Employee must match
		// the user.
		if ((currentJob.getAccess() > 1))
		{
			if (isProjectManager(userEmployeeDoc, currentJob))
			{			
				if (currentJob.getAccess() >= projectManagerAccess)
					addJob=true;
		    }
		    else
		    {
				Value userValue=new Value(userEmployeeDoc.createDocumentLink());
				if (currentJob.getValue("Employee").compareTo((byte)0,userValue))
					addJob=true;
		    }
		}
		
		// The subordinate check runs independently of the branch above. It can add a job whose
		// access is 1 if unitManagerAccess is 1 or lower. addJob is only ever set to true.
		if (subordinates.contains(employeeValue))
		{
			if (currentJob.getAccess() >= unitManagerAccess)
				addJob=true;		   
		}
		
		return addJob;
	}
	
	// true if the user is manager of the job's project
	private static boolean isProjectManager(Document user, Document jobDoc)
	{
		boolean isProjectManager=false;
		
		// An empty Project link, an unloadable project or an access or datastore error all yield
		// false.
		if (!jobDoc.getValue("Project").isNull())
		{
			try
		    {
				Document projectDoc=jobDoc.followLink("Project",false);
				if (projectDoc==null)
					return isProjectManager;
				
				// Listed managers count first. Failing that, access 4 or more on the project
				// counts.
				ValueList managers= projectDoc.collectionValue("ProjectManagers");
				if (managers.contains( new Value(user.createDocumentLink()) ) )
				{	
					isProjectManager=true;
	                return isProjectManager;
				}
				
				// otherwise a project access level of at least 4 counts as project manager
				if (projectDoc.getAccess() < 4 )
				{
					return isProjectManager;
				}
				else
				{
					isProjectManager=true;
					return isProjectManager;
				}
		    }
		    catch(AccessException ex)
		    {
		    	return isProjectManager;
		    }
			catch(DatastoreException ex)
		    {
		    	return isProjectManager;
		    }
		}
		return isProjectManager;
	}
	
	/**
	 * returns true if a report has the given field
	 * @param reportDefinition
	 * @param fieldName
	 * @return true if field is part of the report
	 */
	public static boolean hasField( ReportDefinition reportDefinition, String fieldName)
	{
		boolean hasField=false;
		// Only the first getVisibleColumns entries are checked. The loop runs to the end even
		// after a match.
		int size=reportDefinition.getVisibleColumns();
		for (int i=0;i<size;i++)
		{
			ReportColumn column=reportDefinition.get(i);
			if (column.getFieldName().equals(fieldName))
				hasField=true;
		}
		return hasField;
	}
}
