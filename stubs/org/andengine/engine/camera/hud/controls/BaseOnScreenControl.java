// Stand-in for the 2D engine's on-screen control, written for this project: a HUD scene with a
// base and a knob sprite. A pointer that goes down on the base owns the control until it lifts;
// while it does, the knob's offset (-1..1 per axis) goes to the listener every
// timeBetweenUpdates seconds. On release the listener gets 0,0 once and the knob recentres.
package org.andengine.engine.camera.hud.controls;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class BaseOnScreenControl extends HUD implements Scene.IOnSceneTouchListener {
	protected final Sprite mControlBase, mControlKnob;
	protected float mControlValueX, mControlValueY;
	private int mActivePointerID = TouchEvent.INVALID_POINTER_ID;
	private final IOnScreenControlListener mOnScreenControlListener;

	public BaseOnScreenControl(final float pX, final float pY, final Camera pCamera, final ITextureRegion pControlBaseTextureRegion,
			final ITextureRegion pControlKnobTextureRegion, final float pTimeBetweenUpdates,
			final VertexBufferObjectManager pVertexBufferObjectManager, final IOnScreenControlListener pOnScreenControlListener) {
		this.setCamera(pCamera);
		this.mOnScreenControlListener = pOnScreenControlListener;
		this.mControlBase = new Sprite(pX, pY, pControlBaseTextureRegion, pVertexBufferObjectManager) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				return BaseOnScreenControl.this.onHandleControlBaseTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		};
		this.mControlKnob = new Sprite(0, 0, pControlKnobTextureRegion, pVertexBufferObjectManager);
		this.attachChild(this.mControlBase);
		this.attachChild(this.mControlKnob);
		this.registerTouchArea(this.mControlBase);
		this.setOnSceneTouchListener(this);
		this.registerUpdateHandler(new TimerHandler(pTimeBetweenUpdates, true, new ITimerCallback() {
			@Override
			public void onTimePassed(final TimerHandler pTimerHandler) {
				// The engine's own control calls the listener on every tick, touched or not, so a
				// released stick keeps reporting 0,0. This stub calls it only while a pointer owns
				// the control, and it reports 0,0 a single time, from onHandleControlKnobReleased.
				if (BaseOnScreenControl.this.isTouched()) {
					pOnScreenControlListener.onControlChange(BaseOnScreenControl.this, BaseOnScreenControl.this.mControlValueX,
							BaseOnScreenControl.this.mControlValueY);
				}
			}
		}));
		this.refreshControlKnobPosition();
	}

	public Sprite getControlBase() { return this.mControlBase; }
	public Sprite getControlKnob() { return this.mControlKnob; }
	public boolean isTouched() { return this.mActivePointerID != TouchEvent.INVALID_POINTER_ID; }

	/** Puts the knob's centre at the base's centre plus the current offset (base scale applied). */
	public void refreshControlKnobPosition() {
		final float halfWidth = this.mControlBase.getWidth() * 0.5f, halfHeight = this.mControlBase.getHeight() * 0.5f;
		final float[] center = this.mControlBase.convertLocalToSceneCoordinates(halfWidth + this.mControlValueX * halfWidth,
				halfHeight + this.mControlValueY * halfHeight);
		this.mControlKnob.setPosition(center[0] - this.mControlKnob.getWidth() * 0.5f, center[1] - this.mControlKnob.getHeight() * 0.5f);
	}

	protected boolean onHandleControlBaseTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		final int pointerID = pSceneTouchEvent.getPointerID();
		if (pSceneTouchEvent.isActionDown() && !this.isTouched()) {
			this.mActivePointerID = pointerID;
		} else if (pointerID != this.mActivePointerID) {
			return false;
		}
		if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
			this.onHandleControlKnobReleased();
		} else {
			this.updateControlKnob(pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return true;
	}

	/** The owning pointer keeps steering after it leaves the base. */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.getPointerID() != this.mActivePointerID || !this.isTouched()) {
			return false;
		}
		if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
			this.onHandleControlKnobReleased();
		} else {
			final float[] local = this.mControlBase.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			this.updateControlKnob(local[0], local[1]);
		}
		return true;
	}

	/** Local base coordinates to the -1..1 offset of the knob from the base's centre. */
	protected void updateControlKnob(final float pLocalX, final float pLocalY) {
		final float halfWidth = this.mControlBase.getWidth() * 0.5f, halfHeight = this.mControlBase.getHeight() * 0.5f;
		this.onUpdateControlKnob((pLocalX - halfWidth) / halfWidth, (pLocalY - halfHeight) / halfHeight);
	}

	protected void onUpdateControlKnob(final float pRelativeX, final float pRelativeY) {
		this.mControlValueX = Math.max(-1, Math.min(1, pRelativeX));
		this.mControlValueY = Math.max(-1, Math.min(1, pRelativeY));
		this.refreshControlKnobPosition();
	}

	protected void onHandleControlKnobReleased() {
		this.mActivePointerID = TouchEvent.INVALID_POINTER_ID;
		this.mControlValueX = 0;
		this.mControlValueY = 0;
		this.refreshControlKnobPosition();
		this.mOnScreenControlListener.onControlChange(this, 0, 0);
	}

	public interface IOnScreenControlListener {
		void onControlChange(BaseOnScreenControl pBaseOnScreenControl, float pValueX, float pValueY);
	}
}
