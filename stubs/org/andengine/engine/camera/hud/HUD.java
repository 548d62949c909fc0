// Stand-in for the 2D engine's heads-up display, written for this project: a scene the camera
// shows on top, in screen coordinates (the engine hands it touches without the camera offset).
package org.andengine.engine.camera.hud;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;

public class HUD extends Scene {
	protected Camera mCamera;

	public HUD() {
		this.setBackgroundEnabled(false);
	}

	public Camera getCamera() {
		return this.mCamera;
	}

	public void setCamera(final Camera pCamera) {
		this.mCamera = pCamera;
	}
}
