// Stand-in for the 2D engine's bounded camera, written for this project: with bounds enabled the
// visible rectangle stays inside them (centred on them when they are smaller than the camera).
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
	protected boolean mBoundsEnabled;
	protected float mBoundsXMin, mBoundsXMax, mBoundsYMin, mBoundsYMax;

	public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		this.mBoundsEnabled = pBoundsEnabled;
		this.setCenter(this.getCenterX(), this.getCenterY());
	}

	public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
		this.mBoundsXMin = pBoundsXMin;
		this.mBoundsYMin = pBoundsYMin;
		this.mBoundsXMax = pBoundsXMax;
		this.mBoundsYMax = pBoundsYMax;
		this.setCenter(this.getCenterX(), this.getCenterY());
	}

	@Override
	public void setCenter(final float pCenterX, final float pCenterY) {
		super.setCenter(this.mBoundsEnabled ? clamp(pCenterX, this.getWidth(), this.mBoundsXMin, this.mBoundsXMax) : pCenterX,
				this.mBoundsEnabled ? clamp(pCenterY, this.getHeight(), this.mBoundsYMin, this.mBoundsYMax) : pCenterY);
	}

	private static float clamp(final float pCenter, final float pSize, final float pMin, final float pMax) {
		if (pMax - pMin <= pSize) {
			return (pMin + pMax) * 0.5f;
		}
		return Math.max(pMin + pSize * 0.5f, Math.min(pMax - pSize * 0.5f, pCenter));
	}
}
