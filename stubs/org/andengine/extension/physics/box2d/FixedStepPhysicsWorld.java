// Stand-in for the 2D engine's fixed-step physics world, written for this project: the elapsed
// seconds are accumulated and the World steps 1/stepsPerSecond at a time.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;

public class FixedStepPhysicsWorld extends PhysicsWorld {
	public static final int STEPSPERSECOND_DEFAULT = 60;
	/** At most this many steps per update; time beyond them (a stalled engine) is dropped. */
	public static final int MAXIMUMSTEPSPERUPDATE_DEFAULT = 5;

	private final float mTimeStep;
	private final int mMaximumStepsPerUpdate;
	private float mSecondsElapsedAccumulator;

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final Vector2 pGravity, final boolean pAllowSleep) {
		this(pStepsPerSecond, MAXIMUMSTEPSPERUPDATE_DEFAULT, pGravity, pAllowSleep, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
	}

	public FixedStepPhysicsWorld(final int pStepsPerSecond, final int pMaximumStepsPerUpdate, final Vector2 pGravity,
			final boolean pAllowSleep, final int pVelocityIterations, final int pPositionIterations) {
		super(pGravity, pAllowSleep, pVelocityIterations, pPositionIterations);
		if (pStepsPerSecond <= 0 || pMaximumStepsPerUpdate <= 0) {
			throw new IllegalArgumentException("Steps per second and per update must be positive");
		}
		this.mTimeStep = 1.0f / pStepsPerSecond;
		this.mMaximumStepsPerUpdate = pMaximumStepsPerUpdate;
	}

	@Override
	protected void step(final float pSecondsElapsed) {
		this.mSecondsElapsedAccumulator += pSecondsElapsed;
		int steps = 0;
		while (this.mSecondsElapsedAccumulator >= this.mTimeStep && steps < this.mMaximumStepsPerUpdate) {
			this.mWorld.step(this.mTimeStep, this.mVelocityIterations, this.mPositionIterations);
			this.mSecondsElapsedAccumulator -= this.mTimeStep;
			steps++;
		}
		if (steps == this.mMaximumStepsPerUpdate && this.mSecondsElapsedAccumulator >= this.mTimeStep) {
			this.mSecondsElapsedAccumulator = 0;
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.mSecondsElapsedAccumulator = 0;
	}
}
