// Stand-in for the 2D engine's touch event, written for this project: one pointer's action and
// position (camera or scene coordinates, depending on who holds it).
package org.andengine.input.touch;

import android.view.MotionEvent;

/**
 * Built with new and never pooled or recycled, unlike the engine's obtain and recycle, and it
 * holds no MotionEvent; copy gives a fresh event at other coordinates.
 */
public class TouchEvent {
	public static final int INVALID_POINTER_ID = -1;
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;
	public static final int ACTION_OUTSIDE = MotionEvent.ACTION_OUTSIDE;

	private final int mAction;
	private float mX, mY;
	private final int mPointerID;

	public TouchEvent(final int pAction, final float pX, final float pY, final int pPointerID) {
		this.mAction = pAction;
		this.mX = pX;
		this.mY = pY;
		this.mPointerID = pPointerID;
	}

	public float getX() { return this.mX; }
	public float getY() { return this.mY; }
	public int getAction() { return this.mAction; }
	public int getPointerID() { return this.mPointerID; }
	public boolean isActionDown() { return this.mAction == ACTION_DOWN; }
	public boolean isActionUp() { return this.mAction == ACTION_UP; }
	public boolean isActionCancel() { return this.mAction == ACTION_CANCEL; }

	public TouchEvent copy(final float pX, final float pY) {
		return new TouchEvent(this.mAction, pX, pY, this.mPointerID);
	}

	@Override
	public String toString() {
		return "TouchEvent[action=" + this.mAction + ", x=" + this.mX + ", y=" + this.mY + ", pointer=" + this.mPointerID + "]";
	}
}
