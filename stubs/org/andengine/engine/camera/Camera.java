// Stand-in for the 2D engine's camera, written for this project: the visible rectangle in scene
// coordinates, an optional HUD, and a chase entity whose centre it follows on every update.
package org.andengine.engine.camera;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;

public class Camera implements IUpdateHandler {
	protected float mXMin, mXMax, mYMin, mYMax;
	protected HUD mHUD;
	protected IEntity mChaseEntity;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.set(pX, pY, pX + pWidth, pY + pHeight);
	}

	public void set(final float pXMin, final float pYMin, final float pXMax, final float pYMax) {
		this.mXMin = pXMin;
		this.mYMin = pYMin;
		this.mXMax = pXMax;
		this.mYMax = pYMax;
	}

	public float getXMin() { return this.mXMin; }
	public float getYMin() { return this.mYMin; }
	public float getWidth() { return this.mXMax - this.mXMin; }
	public float getHeight() { return this.mYMax - this.mYMin; }
	public float getCenterX() { return (this.mXMin + this.mXMax) * 0.5f; }
	public float getCenterY() { return (this.mYMin + this.mYMax) * 0.5f; }

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dx = pCenterX - this.getCenterX(), dy = pCenterY - this.getCenterY();
		this.set(this.mXMin + dx, this.mYMin + dy, this.mXMax + dx, this.mYMax + dy);
	}

	public HUD getHUD() { return this.mHUD; }

	public void setHUD(final HUD pHUD) {
		this.mHUD = pHUD;
		if (pHUD != null) {
			pHUD.setCamera(this);
		}
	}

	public IEntity getChaseEntity() { return this.mChaseEntity; }
	public void setChaseEntity(final IEntity pChaseEntity) { this.mChaseEntity = pChaseEntity; }

	/** Centres the camera on the chase entity's centre, if there is one. */
	public void updateChaseEntity() {
		final IEntity chase = this.mChaseEntity;
		if (chase != null) {
			final float[] center = chase.getSceneCenterCoordinates();
			this.setCenter(center[0], center[1]);
		}
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		this.updateChaseEntity();
	}

	@Override
	public void reset() {
	}
}
