// Stand-in for the 2D engine's fixed-step physics world, written for this project: the elapsed
// seconds are accumulated and the World steps 1/stepsPerSecond at a time.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class FixedStepPhysicsWorld extends PhysicsWorld {
	/** At most this many steps per update; time beyond them (a stalled engine) is dropped. */
	public static final int MAXIMUMSTEPSPERUPDATE_DEFAULT = 5;

	private final float mTimeStep;
	private float mSecondsElapsedAccumulator;

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
		super(pGravity, pAllowSleep);
		if (pStepsPerSecond <= 0) {
			throw new IllegalArgumentException("Steps per second must be positive");
		}
		this.mTimeStep = 1.0f / pStepsPerSecond;
	}

	@Override
	protected void step(final float pSecondsElapsed) {
		this.mSecondsElapsedAccumulator += pSecondsElapsed;
		int steps = 0;
		while (this.mSecondsElapsedAccumulator >= this.mTimeStep && steps < MAXIMUMSTEPSPERUPDATE_DEFAULT) {
			this.mWorld.step(this.mTimeStep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
			this.mSecondsElapsedAccumulator -= this.mTimeStep;
			steps++;
		}
		if (steps == MAXIMUMSTEPSPERUPDATE_DEFAULT && this.mSecondsElapsedAccumulator >= this.mTimeStep) {
			this.mSecondsElapsedAccumulator = 0;
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsedAccumulator = 0;
	}
}
