/*
 * Wraps a budget document that belongs directly to a project. It resolves that project, passes
 * change notices on to it, shifts the budget's date range and computes what fraction of that range
 * falls inside a given window.
 */
package de.norvovex.project;

import com.infodesire.v20.access.AccessException;
import com.infodesire.v20.application.ApplicationException;
import com.infodesire.v20.datastore.DataNotFoundException;
import com.infodesire.v20.datastore.DatastoreException;
import com.infodesire.v20.document.Document;
import com.infodesire.v20.util.DateTime;

import de.norvovex.pmkernel.cache.ComputationCache;

public class Budget extends DirectProjectDependant
{
	public static final String COST_DISTRIBUTIONS = "CostDistributions";
	
	public Budget(Document bobData)
	{
		super(bobData);
	}

	@Override
	public Project getProject()
	{
		try
		{
			// An access-denied link yields null, so callers such as hasChanged must check for it.
			// A link that cannot be resolved is raised as an unchecked exception instead.
			return new Project(bobData.followLink("Project", false));
		}
		catch (AccessException ex)
		{
			return null;
		}
		catch (DataNotFoundException ex)
		{
			throw new RuntimeException("Broken link from '" + bobData + "' via" + " Project " + bobData.getValue("Project"));
		}
	}

	public void hasChanged(ComputationCache recalculateCache) throws DatastoreException
	{
		try
		{
			Project project = getProject();
			if (project != null)
			{
				// Recalculation is pushed to the owning project with the shared cache; any
				// DataNotFoundException it raises is logged, not rethrown.
				project.hasChanged(false, recalculateCache, true, false);
			}
		}
		catch (DataNotFoundException ex)
		{
			application.log(ex);
		}

	}
	
	public void move(int type, int amount) throws DatastoreException, ApplicationException
	{
		// Begin and end move by the same amount of the same Calendar field, so the budget keeps
		// its length; the document is saved right away.
		DateTime begin = bobData.dateTimeValue("DateBegin");
		begin.add(type, amount);
		bobData.setValue("DateBegin", begin);

		DateTime end = bobData.dateTimeValue("DateEnd");
		end.add(type, amount);
		bobData.setValue("DateEnd", end);

		bobData.save(true);
	}
	
	/**
	 * Returns 1 when both bounds are null, meaning the whole budget counts. Otherwise the overlap
	 * is the clipped span divided by the budget span: a 5-day overlap with a 10-day budget gives
	 * 0.5. A window that misses the budget, or a budget of zero length, gives 0, which also avoids
	 * dividing by zero.
	 */
	public static double getOverlap(Document budget, DateTime begin, DateTime end)
	{
		double overlap = 1;
		if (begin != null || end != null)
		{
			DateTime endInclusive = end != null ? new DateTime(end) : null;
			if (endInclusive != null)
			{
				endInclusive.setMidnight(true);
			}
			
			DateTime latestBegin = budget.dateTimeValue("DateBegin");
			if (begin != null && latestBegin.compare(begin) < 0)
			{
				latestBegin = begin;
			}

			DateTime earliestEnd = budget.dateTimeValue("DateEnd");
			if (begin != null && end != null && budget.dateTimeValue("DateBegin").compare(begin) < 0 && end.compare(earliestEnd) == 0)
			{
				earliestEnd.setMidnight(true);
			}

			if (endInclusive != null && earliestEnd.compare(endInclusive) > 0)
			{
				earliestEnd = endInclusive;
			}

			if (latestBegin.compare(earliestEnd) > 0)
			{
				overlap = 0;
			}
			else
			{
				double chartSpan = latestBegin.daysTill(earliestEnd);
				double totalSpan = budget.dateTimeValue("DateBegin").daysTill(budget.dateTimeValue("DateEnd"));
				if (totalSpan != 0)
				{
					overlap = chartSpan / totalSpan;
				}
				else
				{
					overlap = 0;
				}
			}
		}
		return overlap;
	}
}
