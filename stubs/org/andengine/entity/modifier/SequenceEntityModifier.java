// Stand-in for the 2D engine's sequence modifier, written for this project: runs its modifiers
// one after the other, handing time left over by one to the next. The sub-sequence listener is
// told when each part starts and finishes, with that part as pModifier.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.IModifier;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mEntityModifiers;
	private final ISubSequenceShapeModifierListener mSubSequenceListener;
	private int mCurrentIndex, mStartedIndex = -1;

	public SequenceEntityModifier(final IEntityModifier... pEntityModifiers) {
		this(null, null, pEntityModifiers);
	}

	public SequenceEntityModifier(final IEntityModifierListener pListener, final IEntityModifier... pEntityModifiers) {
		this(null, pListener, pEntityModifiers);
	}

	public SequenceEntityModifier(final ISubSequenceShapeModifierListener pSubSequenceListener, final IEntityModifier... pEntityModifiers) {
		this(pSubSequenceListener, null, pEntityModifiers);
	}

	public SequenceEntityModifier(final ISubSequenceShapeModifierListener pSubSequenceListener, final IEntityModifierListener pListener,
			final IEntityModifier... pEntityModifiers) {
		super(sumDuration(pEntityModifiers), pListener);
		if (pEntityModifiers.length == 0) {
			throw new IllegalArgumentException("pEntityModifiers must not be empty!");
		}
		this.mEntityModifiers = pEntityModifiers;
		this.mSubSequenceListener = pSubSequenceListener;
	}

	private static float sumDuration(final IEntityModifier[] pEntityModifiers) {
		float sum = 0;
		for (final IEntityModifier modifier : pEntityModifiers) {
			sum += modifier.getDuration();
		}
		return sum;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.begin(pItem)) {
			return 0;
		}
		float remaining = pSecondsElapsed;
		while (this.mCurrentIndex < this.mEntityModifiers.length) {
			final IEntityModifier current = this.mEntityModifiers[this.mCurrentIndex];
			if (this.mStartedIndex != this.mCurrentIndex) {
				this.mStartedIndex = this.mCurrentIndex;
				if (this.mSubSequenceListener != null) {
					this.mSubSequenceListener.onSubSequenceStarted(current, pItem, this.mCurrentIndex);
				}
			}
			remaining -= current.onUpdate(remaining, pItem);
			if (!current.isFinished()) {
				break;
			}
			if (this.mSubSequenceListener != null) {
				this.mSubSequenceListener.onSubSequenceFinished(current, pItem, this.mCurrentIndex);
			}
			this.mCurrentIndex++;
		}
		final float used = pSecondsElapsed - Math.max(0, remaining);
		this.mSecondsElapsed += used;
		if (this.mCurrentIndex >= this.mEntityModifiers.length) {
			this.mFinished = true;
			this.onModifierFinished(pItem);
		}
		return used;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
	}

	@Override
	public void reset() {
		super.reset();
		this.mCurrentIndex = 0;
		this.mStartedIndex = -1;
		for (final IEntityModifier modifier : this.mEntityModifiers) {
			modifier.reset();
		}
	}

	public interface ISubSequenceShapeModifierListener {
		void onSubSequenceStarted(IModifier<IEntity> pModifier, IEntity pItem, int pIndex);

		void onSubSequenceFinished(IModifier<IEntity> pModifier, IEntity pItem, int pIndex);
	}
}
