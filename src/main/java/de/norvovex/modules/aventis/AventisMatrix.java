/*
 * Offers the project creation matrix through ProjectCreationTemplateViewStarter; the class adds no
 * behaviour of its own, and its constructor passes only the application on to that superclass.
 */
package de.norvovex.modules.aventis;

import com.infodesire.v20.application.Application;

/**
 * The project creation matrix: the project templates of the template directory (the Pharma
 * matrices among them) to choose from. The directory handed in is the customization's
 * TemplateDirectory, which the template view reads itself.
 */
public class AventisMatrix
	extends ProjectCreationTemplateViewStarter {

	public AventisMatrix(Application application, String templateDirectory) {
		super(application);
	}
}
