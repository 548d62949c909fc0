// Stand-in for the 2D engine's generic pool, written for this project: the pool logic is the
// project's own com.quavalix.network.utils.ObjectPool, whose members match the engine's.
package org.andengine.util.adt.pool;

import com.quavalix.network.utils.ObjectPool;

public abstract class GenericPool<T> extends ObjectPool<T> {
	public GenericPool() {
		super();
	}
}
