/*
 * Declares two template-building hooks: one per Application session, one global.
 */
package de.norvovex.projectile.templates;

import com.infodesire.v20.application.Application;

public interface ProjectileTemplateFactory {

	public void createSessionTemplates( Application application );
	public void createGlobalTemplates();

}
