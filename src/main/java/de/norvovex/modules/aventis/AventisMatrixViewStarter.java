/*
 * Opens an AventisMatrix view on the TemplateDirectory from the Projectile "ProjectCreation"
 * customization; without that customization or value, perform does nothing.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.application.GeneralAction;
import com.infodesire.v20.document.Document;

import de.norvovex.projectile.Projectile;

public class AventisMatrixViewStarter
	extends GeneralAction {

	public void perform(Object source) {

		Projectile projectile =
			(Projectile)application.getComponentOfType(
				Projectile.class);

		Document config = projectile.getCustomization("ProjectCreation");
		if(config != null) {
			if(config.hasValue("TemplateDirectory")) {
				application.showView(
					new AventisMatrix(
						application,
						config.stringValue("TemplateDirectory")));
			}
		}
	}
}
