// Stand-in for the 2D engine's modifier interface, written for this project.
package org.andengine.util.modifier;

public interface IModifier<T> {
	float getDuration();

	float getSecondsElapsed();

	boolean isFinished();

	void reset();

	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	void addModifierListener(IModifierListener<T> pModifierListener);

	boolean removeModifierListener(IModifierListener<T> pModifierListener);

	interface IModifierListener<T> {
		void onModifierStarted(IModifier<T> pModifier, T pItem);

		void onModifierFinished(IModifier<T> pModifier, T pItem);
	}
}
