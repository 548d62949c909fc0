// Stand-in for the 2D engine's options, written for this project.
package org.andengine.engine.options;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;

public class EngineOptions {
	private final Camera mCamera;
	private final TouchOptions mTouchOptions = new TouchOptions();

	/**
	 * Only the camera is kept; the fullscreen flag, orientation and resolution policy are ignored,
	 * though the engine's options store them.
	 */
	public EngineOptions(final boolean pFullscreen, final ScreenOrientation pScreenOrientation, final RatioResolutionPolicy pResolutionPolicy,
			final Camera pCamera) {
		this.mCamera = pCamera;
	}

	public Camera getCamera() { return this.mCamera; }
	public TouchOptions getTouchOptions() { return this.mTouchOptions; }
}
