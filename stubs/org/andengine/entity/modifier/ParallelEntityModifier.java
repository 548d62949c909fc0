// Stand-in for the 2D engine's parallel modifier, written for this project: runs its modifiers
// side by side; it lasts as long as the longest of them.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mEntityModifiers;

	public ParallelEntityModifier(final IEntityModifier... pEntityModifiers) {
		super(maxDuration(pEntityModifiers));
		this.mEntityModifiers = pEntityModifiers;
	}

	private static float maxDuration(final IEntityModifier[] pEntityModifiers) {
		float max = 0;
		for (final IEntityModifier modifier : pEntityModifiers) {
			max = Math.max(max, modifier.getDuration());
		}
		return max;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		for (final IEntityModifier modifier : this.mEntityModifiers) {
			if (!modifier.isFinished()) {
				modifier.onUpdate(pSecondsElapsed, pItem);
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		for (final IEntityModifier modifier : this.mEntityModifiers) {
			modifier.reset();
		}
	}
}
