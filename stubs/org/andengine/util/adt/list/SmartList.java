// Stand-in for the 2D engine's list, written for this project: an ArrayList (the engine keeps
// entity children in it).
package org.andengine.util.adt.list;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public SmartList() {
		super();
	}

	public SmartList(final int pCapacity) {
		super(pCapacity);
	}

	public SmartList(final Collection<? extends T> pCollection) {
		super(pCollection);
	}
}
