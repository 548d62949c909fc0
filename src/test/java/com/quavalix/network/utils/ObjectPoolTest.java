/*
 * Tests a pooling base class through a subclass whose three hooks record each allocated, obtained
 * and recycled object in lists that belong to the test instance. The four tests cover
 * last-in-first-out reuse and the order of hook calls, how the maximum limits allocation and kept
 * items, a zero maximum, and the rejection of bad arguments. JUnit creates a new test instance for
 * each test, so every test starts with empty lists and its own Pool.
 */
package com.quavalix.network.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ObjectPoolTest {

	// Kept outside the pool: the pool's constructor allocates before a subclass field is assigned.
	private final List<Object> allocated = new ArrayList<>(), obtained = new ArrayList<>(), recycled = new ArrayList<>();

	private class Pool extends ObjectPool<Object> {
		Pool(int initial, int maximum) {
			super(initial, maximum);
		}

		@Override
		protected Object onAllocatePoolItem() {
			Object o = new Object();
			allocated.add(o);
			return o;
		}

		@Override
		protected void onHandleObtainItem(Object item) {
			obtained.add(item);
		}

		@Override
		protected void onHandleRecycleItem(Object item) {
			recycled.add(item);
		}
	}

	@Test
	public void obtainReusesItemsLastInFirstOutAllocatesWhenEmptyAndCallsHooks() {
		// An initial count of 2 allocates both items in the constructor, before any obtain.
		Pool pool = new Pool(2, 10);
		assertEquals(2, allocated.size());
		// The third obtain finds the pool empty, so it allocates, and c becomes allocated.get(2).
		Object a = pool.obtainPoolItem(), b = pool.obtainPoolItem(), c = pool.obtainPoolItem();
		assertEquals(3, allocated.size());
		assertSame(c, allocated.get(2));
		assertEquals(3, pool.getUnrecycledItemCount());

		pool.recyclePoolItem(a);
		pool.recyclePoolItem(b);
		assertEquals(1, pool.getUnrecycledItemCount());
		// a was recycled first and b second, so b comes out first.
		assertSame(b, pool.obtainPoolItem());
		assertSame(a, pool.obtainPoolItem());
		assertEquals(3, allocated.size());
		// The obtain hook runs on every obtain, whether the item is fresh or reused.
		assertEquals(List.of(a, b, c, b, a), obtained);
		assertEquals(List.of(a, b), recycled);
	}

	@Test
	public void maximumCapsAllocationAndKeptItemsButRecyclesStillCount() {
		Pool pool = new Pool(7, 10);
		// Starting from 7 items with a maximum of 10, a batch of 5 adds only 3.
		pool.batchAllocatePoolItems(5);
		assertEquals(10, pool.getAvailableItemCount());
		pool.batchAllocatePoolItems(-1);
		assertEquals(10, allocated.size());

		Object extra = new Object();
		// extra was never obtained. With the pool full it is not kept, but the count still falls:
		// 0 obtains minus 1 recycle gives -1.
		pool.recyclePoolItem(extra);
		assertEquals(10, pool.getAvailableItemCount());
		assertEquals(-1, pool.getUnrecycledItemCount());
		assertNotSame(extra, pool.obtainPoolItem());
	}

	@Test
	public void maximumZeroAlwaysAllocatesAndKeepsNothing() {
		Pool pool = new Pool(0, 0);
		// With a maximum of 0, obtain allocates, recycle keeps nothing, and the next obtain
		// allocates again.
		Object a = pool.obtainPoolItem();
		pool.recyclePoolItem(a);
		assertEquals(0, pool.getAvailableItemCount());
		assertNotSame(a, pool.obtainPoolItem());
		assertEquals(2, allocated.size());
	}

	@Test
	public void nullRecycleAndNegativeMaximumAreRejected() {
		Pool pool = new Pool(0, 1);
		try {
			// The null is refused before the hook runs or the count changes, as the asserts below
			// show.
			pool.recyclePoolItem(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertTrue(recycled.isEmpty());
		assertEquals(0, pool.getUnrecycledItemCount());
		try {
			new Pool(0, -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
