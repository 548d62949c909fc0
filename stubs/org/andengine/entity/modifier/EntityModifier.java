// Stand-in for the 2D engine's modifier base, written for this project: runs for a duration of
// update seconds, tells its listeners when it starts (first update) and when it finishes.
package org.andengine.entity.modifier;

import java.util.ArrayList;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected float mSecondsElapsed;
	protected boolean mStarted, mFinished;
	private final ArrayList<IModifierListener<IEntity>> mModifierListeners = new ArrayList<IModifierListener<IEntity>>(2);

	public EntityModifier(final float pDuration) {
		this(pDuration, null);
	}

	public EntityModifier(final float pDuration, final IEntityModifierListener pListener) {
		this.mDuration = pDuration;
		if (pListener != null) {
			this.mModifierListeners.add(pListener);
		}
	}

	@Override public float getDuration() { return this.mDuration; }
	@Override public float getSecondsElapsed() { return this.mSecondsElapsed; }
	@Override public boolean isFinished() { return this.mFinished; }
	@Override public void addModifierListener(final IModifierListener<IEntity> pListener) { this.mModifierListeners.add(pListener); }
	@Override public boolean removeModifierListener(final IModifierListener<IEntity> pListener) { return this.mModifierListeners.remove(pListener); }

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.begin(pItem)) {
			return 0;
		}
		final float remaining = this.mDuration - this.mSecondsElapsed;
		final float used;
		if (pSecondsElapsed >= remaining) {
			used = Math.max(0, remaining);
			this.mSecondsElapsed = this.mDuration;
		} else {
			used = pSecondsElapsed;
			this.mSecondsElapsed += used;
		}
		this.onManagedUpdate(used, pItem);
		if (this.mSecondsElapsed >= this.mDuration) {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return used;
	}

	/** Starts the modifier on its first update; false once it has finished. */
	protected boolean begin(final IEntity pItem) {
		if (this.mFinished) {
			return false;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onManagedInitialize(pItem);
			this.onModifierStarted(pItem);
		}
		return true;
	}

	protected void onManagedInitialize(final IEntity pItem) {
	}

	protected abstract void onManagedUpdate(float pSecondsElapsed, IEntity pItem);

	@SuppressWarnings("unchecked")
	protected void onModifierStarted(final IEntity pItem) {
		for (final IModifierListener<IEntity> listener : this.mModifierListeners.toArray(new IModifierListener[0])) {
			listener.onModifierStarted(this, pItem);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onModifierFinished(final IEntity pItem) {
		for (final IModifierListener<IEntity> listener : this.mModifierListeners.toArray(new IModifierListener[0])) {
			listener.onModifierFinished(this, pItem);
		}
	}
}
