// Stand-in for the 2D engine's frame-rate logger, written for this project: counts updates and
// logs the rate through Debug every few seconds.
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.util.debug.Debug;

public class FPSLogger implements IUpdateHandler {
	private final float mAverageDuration;
	private float mSecondsElapsed;
	private int mFrames;

	public FPSLogger() {
		this.mAverageDuration = 5;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.mSecondsElapsed += pSecondsElapsed;
		this.mFrames++;
		if (this.mSecondsElapsed >= this.mAverageDuration) {
			Debug.d(String.format(java.util.Locale.US, "FPS: %.2f", this.mFrames / this.mSecondsElapsed));
			this.reset();
		}
	}

	@Override
	public void reset() {
		this.mSecondsElapsed = 0;
		this.mFrames = 0;
	}
}
