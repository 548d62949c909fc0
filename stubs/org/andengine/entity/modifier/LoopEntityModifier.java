// Stand-in for the 2D engine's loop modifier, written for this project: repeats its modifier
// forever, restarting it with the time left over.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mEntityModifier;

	public LoopEntityModifier(final IEntityModifier pEntityModifier) {
		super(-1);
		this.mEntityModifier = pEntityModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (!this.begin(pItem)) {
			return 0;
		}
		float remaining = pSecondsElapsed;
		// A modifier that takes no time runs at most once per update, so it cannot spin.
		int zeroTimeRuns = 0;
		while (remaining > 0 || zeroTimeRuns == 0) {
			final float used = this.mEntityModifier.onUpdate(remaining, pItem);
			remaining -= used;
			if (!this.mEntityModifier.isFinished()) {
				break;
			}
			if (used <= 0) {
				zeroTimeRuns++;
			}
			this.mEntityModifier.reset();
			if (zeroTimeRuns > 0) {
				break;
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
		this.mEntityModifier.reset();
	}
}
