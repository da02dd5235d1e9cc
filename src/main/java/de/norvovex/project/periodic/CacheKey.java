/*
 * Compound key of project id and date range for the project data caches. Both constructors use
 * only getId(), so a project document and a link to it build matching keys when their ids are
 * equal.
 */
package de.norvovex.project.periodic;

import com.infodesire.v20.document.Document;
import com.infodesire.v20.document.DocumentLink;
import com.infodesire.v20.util.SimpleCompoundKey;
import com.infodesire.v20.util.range.Range;
import com.infodesire.v20.util.time.PureDate;

public class CacheKey extends SimpleCompoundKey {

	private static final long serialVersionUID = 1L;
	
	public CacheKey( Document project, Range<PureDate> period ) {
		
		super( project.getId(), period );
	}
	
	public CacheKey( DocumentLink project, Range<PureDate> period ) {
		
		super( project.getId(), period );
	}

}
