/*
 * Process wrapper whose project is optional: hasProject is true only when Project is set.
 */
package de.norvovex.project;

import com.infodesire.v20.document.Document;

public class Process extends DirectProjectDependant implements MaybeProjectIndependent {

	public Process(Document bobData) {
		super(bobData);
	}

	@Override
	public boolean hasProject() {
		return !bobData.getValue ("Project").isNull ();
	}
	
}
