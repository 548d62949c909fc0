// Stand-in for the 2D engine's options, written for this project.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	private final boolean mFullscreen;
	private final ScreenOrientation mScreenOrientation;
	private final RatioResolutionPolicy mResolutionPolicy;
	private final Camera mCamera;
	private final TouchOptions mTouchOptions = new TouchOptions();

	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final RatioResolutionPolicy pResolutionPolicy,
			final Camera pCamera) {
		this.mFullscreen = pFullscreen;
		this.mScreenOrientation = pScreenOrientation;
		this.mResolutionPolicy = pResolutionPolicy;
		this.mCamera = pCamera;
	}

	public boolean isFullscreen() { return this.mFullscreen; }
	public ScreenOrientation getScreenOrientation() { return this.mScreenOrientation; }
	public RatioResolutionPolicy getResolutionPolicy() { return this.mResolutionPolicy; }
	public Camera getCamera() { return this.mCamera; }
	public TouchOptions getTouchOptions() { return this.mTouchOptions; }
}
