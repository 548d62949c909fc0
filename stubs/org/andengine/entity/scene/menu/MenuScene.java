// Stand-in for the 2D engine's menu scene, written for this project: items laid out one above the
// other in the middle of the camera, in camera coordinates. A touch going down or moving on an
// item selects it; a release on an item calls the click listener.
package org.andengine.entity.scene.menu;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.item.IMenuItem;
import org.andengine.input.touch.TouchEvent;

public class MenuScene extends Scene implements Scene.IOnAreaTouchListener, Scene.IOnSceneTouchListener {
	protected final Camera mCamera;
	protected final ArrayList<IMenuItem> mMenuItems = new ArrayList<IMenuItem>();
	private IOnMenuItemClickListener mOnMenuItemClickListener;
	private IMenuItem mSelectedMenuItem;

	public MenuScene(final Camera pCamera) {
		this.mCamera = pCamera;
		this.setOnAreaTouchListener(this);
		this.setOnSceneTouchListener(this);
	}

	public Camera getCamera() { return this.mCamera; }
	public void setOnMenuItemClickListener(final IOnMenuItemClickListener pListener) { this.mOnMenuItemClickListener = pListener; }
	public IMenuItem getMenuItem(final int pIndex) { return this.mMenuItems.get(pIndex); }

	public void addMenuItem(final IMenuItem pMenuItem) {
		this.mMenuItems.add(pMenuItem);
		this.attachChild(pMenuItem);
		this.registerTouchArea(pMenuItem);
	}

	/** Stacks the items top to bottom, each centred, the stack centred in the camera. */
	public void buildAnimations() {
		float totalHeight = 0;
		for (final IMenuItem item : this.mMenuItems) {
			totalHeight += item.getHeight();
		}
		float y = (this.mCamera.getHeight() - totalHeight) * 0.5f;
		for (final IMenuItem item : this.mMenuItems) {
			item.setPosition((this.mCamera.getWidth() - item.getWidth()) * 0.5f, y);
			y += item.getHeight();
		}
	}

	/** The menu lies in camera coordinates, so scene touches lose the camera's offset first. */
	@Override
	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		return super.onSceneTouchEvent(pSceneTouchEvent.copy(pSceneTouchEvent.getX() - this.mCamera.getXMin(),
				pSceneTouchEvent.getY() - this.mCamera.getYMin()));
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final ITouchArea pTouchArea, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		final IMenuItem item = (IMenuItem) pTouchArea;
		switch (pSceneTouchEvent.getAction()) {
			case TouchEvent.ACTION_DOWN:
			case TouchEvent.ACTION_MOVE:
				if (this.mSelectedMenuItem != item) {
					this.unselect();
					this.mSelectedMenuItem = item;
					item.onSelected();
				}
				return true;
			case TouchEvent.ACTION_UP:
				this.unselect();
				final IOnMenuItemClickListener listener = this.mOnMenuItemClickListener;
				return listener != null && listener.onMenuItemClicked(this, item, pTouchAreaLocalX, pTouchAreaLocalY);
			default:
				this.unselect();
				return false;
		}
	}

	/** A touch beside every item drops the selection. */
	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		this.unselect();
		return false;
	}

	private void unselect() {
		if (this.mSelectedMenuItem != null) {
			this.mSelectedMenuItem.onUnselected();
			this.mSelectedMenuItem = null;
		}
	}

	public interface IOnMenuItemClickListener {
		boolean onMenuItemClicked(MenuScene pMenuScene, IMenuItem pMenuItem, float pMenuItemLocalX, float pMenuItemLocalY);
	}
}
