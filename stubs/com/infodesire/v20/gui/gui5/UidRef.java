// Stand-in for the host framework (com.infodesire.v20): a unique reference of a view in the gui5 front end.
package com.infodesire.v20.gui.gui5;

import java.util.concurrent.atomic.AtomicLong;

public class UidRef {

	private static final AtomicLong COUNTER = new AtomicLong();

	private final String entity;

	public UidRef() {
		this.entity = "uid" + COUNTER.incrementAndGet();
	}

	/**
	 * The unique id of the referenced view.
	 */
	public String getEntity() {
		return entity;
	}

	@Override
	public String toString() {
		return entity;
	}
}
