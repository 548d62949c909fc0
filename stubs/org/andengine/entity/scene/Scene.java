// Stand-in for the 2D engine's scene, written for this project: background, a child scene with
// modal flags, touch areas (newest first) and touch listeners. No renderer.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	protected Scene mParentScene;
	protected Scene mChildScene;
	/**
	 * Only the update and touch flags are read here; the draw flag is stored but this stub draws
	 * nothing, whereas in the engine a modal-draw child scene keeps this scene from drawing
	 * itself.
	 */
	private boolean mChildSceneModalDraw, mChildSceneModalUpdate, mChildSceneModalTouch;
	/**
	 * The background and its enabled flag are only stored and never drawn here, unlike the engine,
	 * which draws an enabled background before the scene's children.
	 */
	private Background mBackground = new Background(0, 0, 0);
	private boolean mBackgroundEnabled = true;
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private IOnAreaTouchListener mOnAreaTouchListener;

	public Scene() {
	}

	public void setBackground(final Background pBackground) { this.mBackground = pBackground; }
	public void setBackgroundEnabled(final boolean pEnabled) { this.mBackgroundEnabled = pEnabled; }

	// Child scene
	public void setParentScene(final Scene pParentScene) { this.mParentScene = pParentScene; }
	public Scene getChildScene() { return this.mChildScene; }

	public void setChildScene(final Scene pChildScene) {
		this.setChildScene(pChildScene, false, false, false);
	}

	public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
		synchronized (LOCK) {
			pChildScene.setParentScene(this);
			this.mChildScene = pChildScene;
			this.mChildSceneModalDraw = pModalDraw;
			this.mChildSceneModalUpdate = pModalUpdate;
			this.mChildSceneModalTouch = pModalTouch;
		}
	}

	public void clearChildScene() {
		synchronized (LOCK) {
			this.mChildScene = null;
		}
	}

	/** Closes this scene as a child scene: its own child goes, and its parent drops it. */
	public void back() {
		synchronized (LOCK) {
			this.clearChildScene();
			if (this.mParentScene != null) {
				if (this.mParentScene.mChildScene == this) {
					this.mParentScene.clearChildScene();
				}
				this.mParentScene = null;
			}
		}
	}

	// Touch areas
	public void registerTouchArea(final ITouchArea pTouchArea) { synchronized (LOCK) { this.mTouchAreas.add(pTouchArea); } }
	public boolean unregisterTouchArea(final ITouchArea pTouchArea) { synchronized (LOCK) { return this.mTouchAreas.remove(pTouchArea); } }
	public void clearTouchAreas() { synchronized (LOCK) { this.mTouchAreas.clear(); } }
	public ArrayList<ITouchArea> getTouchAreas() { synchronized (LOCK) { return new ArrayList<ITouchArea>(this.mTouchAreas); } }
	public void setOnSceneTouchListener(final IOnSceneTouchListener pListener) { this.mOnSceneTouchListener = pListener; }
	public void setOnAreaTouchListener(final IOnAreaTouchListener pListener) { this.mOnAreaTouchListener = pListener; }

	/** A modal-update child scene is the only one updated; otherwise this scene, then the child. */
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		final Scene child = this.mChildScene;
		if (child == null || !this.mChildSceneModalUpdate) {
			super.onUpdate(pSecondsElapsed);
		}
		if (child != null) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	/**
	 * The child scene first (a modal-touch child scene ends the search), then the touch areas,
	 * newest registered first, whose area holds the point, then the scene touch listener.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene child = this.mChildScene;
		if (child != null) {
			final boolean handled = child.onSceneTouchEvent(pSceneTouchEvent);
			if (handled || this.mChildSceneModalTouch) {
				return handled;
			}
		}
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		final ArrayList<ITouchArea> areas = this.getTouchAreas();
		for (int i = areas.size() - 1; i >= 0; i--) {
			final ITouchArea area = areas.get(i);
			if (area.contains(x, y) && this.onAreaTouchEvent(pSceneTouchEvent, x, y, area)) {
				return true;
			}
		}
		final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
		return listener != null && listener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	protected boolean onAreaTouchEvent(final TouchEvent pSceneTouchEvent, final float pSceneX, final float pSceneY, final ITouchArea pTouchArea) {
		final float[] local = pTouchArea.convertSceneToLocalCoordinates(pSceneX, pSceneY);
		if (pTouchArea.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
			return true;
		}
		final IOnAreaTouchListener listener = this.mOnAreaTouchListener;
		return listener != null && listener.onAreaTouched(pSceneTouchEvent, pTouchArea, local[0], local[1]);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public interface IOnAreaTouchListener {
		boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
