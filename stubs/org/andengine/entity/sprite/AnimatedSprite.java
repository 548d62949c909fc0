// Stand-in for the 2D engine's animated sprite, written for this project: tiles of a tiled
// region, frame durations in milliseconds advanced by the entity update, looping or not, with
// listener callbacks. No renderer.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * This stub extends Sprite, whereas the engine's AnimatedSprite extends TiledSprite, which owns
 * the current tile index and its setter. Here that index and setter live in this class instead.
 */
public class AnimatedSprite extends Sprite {
	public static final int LOOP_CONTINUOUS = -1;

	private int mCurrentTileIndex;
	private boolean mAnimationRunning, mAnimationStartedFired;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mCurrentFrameIndex, mInitialLoopCount, mRemainingLoopCount;
	private double mFrameProgressMillis;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public TiledTextureRegion getTiledTextureRegion() {
		return (TiledTextureRegion) this.mTextureRegion;
	}

	public int getTileCount() {
		return this.getTiledTextureRegion().getTileCount();
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	public void setCurrentTileIndex(final int pCurrentTileIndex) {
		if (pCurrentTileIndex < 0 || pCurrentTileIndex >= this.getTileCount()) {
			throw new IndexOutOfBoundsException("Tile " + pCurrentTileIndex + " of " + this.getTileCount());
		}
		this.mCurrentTileIndex = pCurrentTileIndex;
	}

	public boolean isAnimationRunning() {
		return this.mAnimationRunning;
	}

	public void stopAnimation() {
		this.mAnimationRunning = false;
	}

	public void stopAnimation(final int pTileIndex) {
		this.mAnimationRunning = false;
		this.setCurrentTileIndex(pTileIndex);
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		this.animate(pFrameDurationEach, pLoop, null);
	}

	/** Every tile in turn, each for pFrameDurationEach milliseconds. */
	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		final long[] durations = new long[this.getTileCount()];
		final int[] frames = new int[durations.length];
		for (int i = 0; i < frames.length; i++) {
			durations[i] = pFrameDurationEach;
			frames[i] = i;
		}
		this.animate(durations, frames, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop) {
		this.animate(pFrameDurations, pFrames, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop, final IAnimationListener pAnimationListener) {
		this.animate(pFrameDurations, pFrames, pLoop ? LOOP_CONTINUOUS : 0, pAnimationListener);
	}

	/** pLoopCount: LOOP_CONTINUOUS, or how many times to repeat after the first run (0 plays once). */
	public void animate(final long[] pFrameDurations, final int[] pFrames, final int pLoopCount, final IAnimationListener pAnimationListener) {
		if (pFrameDurations.length != pFrames.length || pFrames.length == 0) {
			throw new IllegalArgumentException("Frame durations and frames must have the same, non-zero length");
		}
		this.mFrameDurations = pFrameDurations.clone();
		this.mFrames = pFrames.clone();
		this.mInitialLoopCount = pLoopCount;
		this.mRemainingLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mCurrentFrameIndex = 0;
		this.mFrameProgressMillis = 0;
		this.mAnimationStartedFired = false;
		this.setCurrentTileIndex(pFrames[0]);
		this.mAnimationRunning = true;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (this.mAnimationRunning) {
			this.updateAnimation(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void updateAnimation(final float pSecondsElapsed) {
		final IAnimationListener listener = this.mAnimationListener;
		if (!this.mAnimationStartedFired) {
			this.mAnimationStartedFired = true;
			if (listener != null) {
				listener.onAnimationStarted(this, this.mInitialLoopCount);
			}
		}
		this.mFrameProgressMillis += pSecondsElapsed * 1000.0;
		while (this.mAnimationRunning && listener == this.mAnimationListener
				&& this.mFrameProgressMillis >= Math.max(1, this.mFrameDurations[this.mCurrentFrameIndex])) {
			this.mFrameProgressMillis -= Math.max(1, this.mFrameDurations[this.mCurrentFrameIndex]);
			int next = this.mCurrentFrameIndex + 1;
			if (next >= this.mFrames.length) {
				if (this.mInitialLoopCount != LOOP_CONTINUOUS) {
					this.mRemainingLoopCount--;
				}
				if (listener != null) {
					listener.onAnimationLoopFinished(this, this.mRemainingLoopCount, this.mInitialLoopCount);
				}
				if (this.mInitialLoopCount != LOOP_CONTINUOUS && this.mRemainingLoopCount < 0) {
					this.mAnimationRunning = false;
					if (listener != null) {
						listener.onAnimationFinished(this);
					}
					return;
				}
				next = 0;
			}
			final int old = this.mCurrentFrameIndex;
			this.mCurrentFrameIndex = next;
			this.setCurrentTileIndex(this.mFrames[next]);
			if (listener != null) {
				listener.onAnimationFrameChanged(this, old, next);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
