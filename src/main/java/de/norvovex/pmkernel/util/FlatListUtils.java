package de.norvovex.pmkernel.util;

import de.norvovex.pmkernel.Entity;
import de.norvovex.pmkernel.EntityType;
import de.norvovex.pmkernel.FlatListConfiguration;
import de.norvovex.pmkernel.Job;
import de.norvovex.pmkernel.data.DeadlineData;
import de.norvovex.pmkernel.data.MilestoneData;
import de.norvovex.pmkernel.data.ProjectData;

import java.util.List;

/**
 * Builds flat list configurations for Gantt views and renders such lists for debugging.
 */
public class FlatListUtils {
	
	/**
	 * 
	 * @return <b>This method creates</b></br>
	 *         <b>a Config for a FlatList</b> for a</br> 
	 *         <b>Gantt View of Processes with Milestones.</b>
	 */
	public static FlatListConfiguration createConfigurationFullProcesses() {
		/*
		 * Config for a flat list config for a Gantt View of
		 * Processes with Milestones
		 */
		FlatListConfiguration config  = new FlatListConfiguration();
		config.setSortDepth(true);       
		config.addMilestones();          
		config.addProcesses();
		config.addProjects();
		return config;
	}
	
	/**
	 *        This method creates a Config for a
	 * @return FlatList for a Gantt View of 
	 *         Processes with Milestones and Jobs in a project
	 */
	public static FlatListConfiguration createConfigurationFullProcessesAndJobs() {
		/*
		 * Config for a flat list config for a Gantt View of
		 * Processes with Milestones and Jobs in a project
		 */
		FlatListConfiguration config  = new FlatListConfiguration();
		config.setSortDepth(true);       
		config.addMilestones();          
		config.addProcesses();
		// Same as the processes configuration, with jobs added.
		config.addJobs();
		config.addProjects();
		return config;
	}
	
	/**
	 * @param flatList a FlatList with gantt entities 
	 * @return one numbered debug line per entity
	 */
	public static String debugFlatList(List<?> flatList) {
		StringBuffer result = new StringBuffer();
		
		for (int i=0; i < flatList.size(); i++) {
			result.append(i+": ");
			// Every element must be an Entity, or the cast throws ClassCastException.
			Entity entity = (Entity) flatList.get(i);
			if( entity.getEntityType() == EntityType.JOB) {
				result.append( ((Job) entity).debug());
			} else if( entity.getEntityType() == EntityType.PROCESS) {
				result.append( ((de.norvovex.pmkernel.Process) entity).debug());
			} else if( entity.getEntityType() == EntityType.MILESTONE) {
				result.append( ((MilestoneData) entity).debug());
			} else if( entity.getEntityType() == EntityType.DEADLINE) {
				result.append( ((DeadlineData) entity).debug());
			} else if( entity.getEntityType() == EntityType.PROJECT) {
				result.append( ((ProjectData) entity).debug());
			} else {
				result.append(entity.toString());
			}
			result.append('\n');
		}
		return result.toString();
	}

}
