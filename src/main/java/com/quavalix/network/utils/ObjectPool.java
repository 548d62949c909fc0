package com.quavalix.network.utils;

import java.util.ArrayList;

/**
 * Every method that touches the item list is synchronized on the pool. Items come back out
 * last-in, first-out.
 */
public abstract class ObjectPool<T> {

	/**
	 * Number of items that have been obtained but not yet recycled. Note that
	 * this is not necessarily the number of items that are in use at the
	 * moment, since it's not guaranteed that obtained items later get recycled.
	 */
	private int mUnrecycledItemCount;
	private final int mAvailableItemCountMaximum;
	protected final ArrayList<T> mAvailableItems;

	/**
	 * Instantiates a new pool with an initial size of 0 and
	 * {@link Integer#MAX_VALUE} maximum available items.
	 */
	public ObjectPool() {
		this(0);
	}

	/**
	 * Instantiates a new pool with an initial size of {@code pInitialSize} and
	 * {@link Integer#MAX_VALUE} maximum available items.
	 * 
	 * @param pInitialSize
	 *            the initial size of the pool.
	 */
	public ObjectPool(final int pInitialSize) {
		this(pInitialSize, Integer.MAX_VALUE);
	}

	/**
	 * Instantiates a new pool with an initial size of {@code pInitialSize} and
	 * {@code pAvailableItemsMaximum} maximum available items.
	 * 
	 * @param pInitialSize
	 *            the initial size of the pool.
	 */
	public ObjectPool(final int pInitialSize,
			final int pAvailableItemsMaximum) {
		if (pAvailableItemsMaximum < 0) {
			throw new IllegalArgumentException(
					"pAvailableItemsMaximum must be at least 0!");
		}

		this.mAvailableItemCountMaximum = pAvailableItemsMaximum;

		// A negative pInitialSize makes ArrayList throw. Here the value is only a capacity hint.
		this.mAvailableItems = new ArrayList<T>(pInitialSize);

		// This calls the subclass's onAllocatePoolItem from inside this constructor, before any
		// subclass field is assigned.
		if (pInitialSize > 0) {
			this.batchAllocatePoolItems(pInitialSize);
		}
	}

	/***
	 * getUnrecycledItemCount(); zero means that pool is not in use if
	 * non-zero, pool is in use
	 * */
	public synchronized int getUnrecycledItemCount() {
		return this.mUnrecycledItemCount;
	}

	public synchronized int getAvailableItemCount() {
		return this.mAvailableItems.size();
	}

	public int getAvailableItemCountMaximum() {
		return this.mAvailableItemCountMaximum;
	}

	protected void onHandleRecycleItem(final T pItem) {

	}

	protected T onHandleAllocatePoolItem() {
		return this.onAllocatePoolItem();
	}

	protected void onHandleObtainItem(final T pItem) {

	}

	protected abstract T onAllocatePoolItem();

	public synchronized void batchAllocatePoolItems(final int pCount) {
		final ArrayList<T> availableItems = this.mAvailableItems;

		final int availableItemCountMaximum = this.mAvailableItemCountMaximum;
		// Tops up to the maximum at most. For example, maximum 10, 7 available and pCount 5 give 3
		// new items. A pCount of zero or below allocates nothing.
		int allocationCount = availableItemCountMaximum
				- availableItems.size();
		if (pCount < allocationCount) {
			allocationCount = pCount;
		}

		for (int i = allocationCount - 1; i >= 0; i--) {
			availableItems.add(this.onHandleAllocatePoolItem());
		}
	}

	public synchronized T obtainPoolItem() {
		T item;
		if (this.mAvailableItems.size() > 0) {
			item = this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
		} else {
			if (this.mAvailableItemCountMaximum == 0) {
				/* Pool is customized to always allocate a new object. */
				item = this.onHandleAllocatePoolItem();
			} else {
				/* Pool is out of items -> allocate +1 so this request is fulfilled. */
				this.batchAllocatePoolItems(1);

				item = this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
			}
		}

		// Runs on every obtained item, whether reused or newly built.
		this.onHandleObtainItem(item);

		this.mUnrecycledItemCount++;

		return item;
	}

	public synchronized void recyclePoolItem(final T pItem) {
		// Recycling the same item twice is not detected, and it would then be handed out twice.
		if (pItem == null) {
			throw new IllegalArgumentException("Cannot recycle null item!");
		}

		this.onHandleRecycleItem(pItem);

		// Items past the maximum are dropped but still count as recycled.
		if (this.mAvailableItems.size() < this.mAvailableItemCountMaximum) {
			this.mAvailableItems.add(pItem);
		}

		this.mUnrecycledItemCount--;
	}
}
