// Stand-in for the 2D engine's value-span modifier, written for this project: the value goes
// linearly from one number to another over the duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class SingleValueSpanEntityModifier extends EntityModifier {
	protected final float mFromValue, mToValue;

	public SingleValueSpanEntityModifier(final float pDuration, final float pFromValue, final float pToValue, final IEntityModifierListener pListener) {
		super(pDuration, pListener);
		this.mFromValue = pFromValue;
		this.mToValue = pToValue;
	}

	@Override
	protected void onManagedInitialize(final IEntity pItem) {
		this.onSetValue(pItem, this.mFromValue);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float progress = this.mDuration <= 0 ? 1 : Math.min(1, this.mSecondsElapsed / this.mDuration);
		this.onSetValue(pItem, this.mFromValue + (this.mToValue - this.mFromValue) * progress);
	}

	protected abstract void onSetValue(IEntity pItem, float pValue);
}
