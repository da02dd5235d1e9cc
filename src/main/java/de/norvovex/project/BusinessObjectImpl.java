package de.norvovex.project;

import com.infodesire.v20.application.Application;
import com.infodesire.v20.document.Document;

/**
 * Base class to wrap core Document objects. The term business objects, also called domain
 * objects, is used throughout the code to make a difference to the low level core document
 * described by a BOB template.
 */
public abstract class BusinessObjectImpl implements BusinessObject
{
	protected Document bobData;
	protected Application application;

	/**
	 * Leaves bobData and application null until a subclass sets them.
	 */
	public BusinessObjectImpl()
	{
	}

	/**
	 * bobData must not be null, because the application is read from it here.
	 */
	public BusinessObjectImpl(Document bobData)
	{
		this.bobData = bobData;
		application = bobData.getApplication();
	}

	/**
	 * Get the value of bobData.
	 */
	@Override
	public Document getBobData()
	{
		return bobData;
	}

	/**
	 * get the current application.
	 * 
	 * @return Returns Application.
	 */
	@Override
	public Application getApplication()
	{
		return application;
	}

}
