// Stand-in for the 2D engine's loop modifier, written for this project: repeats its modifier
// forever or a given number of times, restarting it with the time left over.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	public static final int LOOP_CONTINUOUS = -1;

	private final IEntityModifier mEntityModifier;
	private final int mLoopCount;
	private int mLoop;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		this(pEntityModifier, LOOP_CONTINUOUS);
	}

	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount) {
		this(pEntityModifier, pLoopCount, null);
	}

	public LoopEntityModifier(final IEntityModifier pEntityModifier, final int pLoopCount, final IEntityModifierListener pListener) {
		super(pLoopCount == LOOP_CONTINUOUS ? -1 : pEntityModifier.getDuration() * pLoopCount, pListener);
		this.mEntityModifier = pEntityModifier;
		this.mLoopCount = pLoopCount;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onModifierStarted(pItem);
		}
		float remaining = pSecondsElapsed;
		// A modifier that takes no time runs at most once per update, so it cannot spin.
		int zeroTimeRuns = 0;
		while (!this.mFinished && (remaining > 0 || zeroTimeRuns == 0)) {
			final float used = this.mEntityModifier.onUpdate(remaining, pItem);
			remaining -= used;
			if (!this.mEntityModifier.isFinished()) {
				break;
			}
			if (used <= 0) {
				zeroTimeRuns++;
			}
			this.mLoop++;
			if (this.mLoopCount != LOOP_CONTINUOUS && this.mLoop >= this.mLoopCount) {
				this.mFinished = true;
				this.onModifierFinished(pItem);
			} else {
				this.mEntityModifier.reset();
				if (zeroTimeRuns > 0) {
					break;
				}
			}
		}
		final float used = pSecondsElapsed - Math.max(0, remaining);
		this.mSecondsElapsed += used;
		return used;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
	}

	@Override
	public void reset() {
		super.reset();
		this.mLoop = 0;
		this.mEntityModifier.reset();
	}
}
