// Stand-in for the 2D engine's list, written for this project: an ArrayList (the engine keeps
// entity children in it).
package org.andengine.util.adt.list;

import java.util.ArrayList;

public class SmartList<T> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public SmartList(final int pCapacity) {
		super(pCapacity);
	}
}
