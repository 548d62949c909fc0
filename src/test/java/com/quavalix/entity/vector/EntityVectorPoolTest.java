/*
 * Checks that EntityVectorPool hands a recycled vector back from createEntityVector and copy. It
 * also checks that each reuse rewrites every has_ flag and coordinate, so values from an earlier
 * use never show through.
 */
package com.quavalix.entity.vector;

import static org.junit.Assert.*;

import org.junit.Test;

public class EntityVectorPoolTest {

	@Test
	public void pooledVectorsStartAbsentAndEveryFieldIsOverwrittenOnReuse() {
		EntityVectorPool pool = new EntityVectorPool(1);
		EntityVector v = pool.createEntityVector(true, true, 3f, 4f);
		pool.recyclePoolItem(v);
		// A null x gives has_x false with x at 0, and the number 7 gives has_y true.
		EntityVector n = pool.createEntityVector(null, 7);
		assertSame(v, n);
		assertFalse(n.has_x);
		assertEquals(0f, n.x, 0f);
		assertTrue(n.has_y);
		assertEquals(7f, n.y, 0f);

		// The only pooled vector is in use, so a new one with absent, zero fields is made.
		EntityVector fresh = pool.obtainPoolItem();
		assertNotSame(v, fresh);
		assertFalse(fresh.has_x || fresh.has_y);
		assertEquals(0f, fresh.x + fresh.y, 0f);

		pool.recyclePoolItem(fresh);
		EntityVector c = pool.copy(new EntityVector(true, false, 5f, 6f));
		assertSame(fresh, c);
		assertTrue(c.has_x);
		assertFalse(c.has_y);
		assertEquals(5f, c.x, 0f);
		assertEquals(6f, c.y, 0f);
	}
}
