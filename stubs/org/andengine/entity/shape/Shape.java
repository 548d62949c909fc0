// Stand-in for the 2D engine's rectangular shape, written for this project: a sized entity that
// is also a touch area; rotation and scale centres default to its middle. No renderer.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * This stub keeps the width and height in Shape itself and implements IAreaShape here, whereas the
 * engine keeps them in RectangularShape, the subclass of Shape that Sprite and Text extend.
 */
public abstract class Shape extends Entity implements IAreaShape {
	protected float mWidth, mHeight;
	protected int mBlendFunctionSource = BLENDFUNCTION_SOURCE_DEFAULT;
	protected int mBlendFunctionDestination = BLENDFUNCTION_DESTINATION_DEFAULT;
	protected final VertexBufferObjectManager mVertexBufferObjectManager;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.setSize(pWidth, pHeight);
	}

	@Override public float getWidth() { return this.mWidth; }
	@Override public float getHeight() { return this.mHeight; }
	@Override public float getWidthScaled() { return this.mWidth * this.mScaleX; }
	@Override public float getHeightScaled() { return this.mHeight * this.mScaleY; }
	@Override public void setWidth(final float pWidth) { this.setSize(pWidth, this.mHeight); }
	@Override public void setHeight(final float pHeight) { this.setSize(this.mWidth, pHeight); }

	/** Also moves the rotation and scale centres to the new middle. */
	@Override
	public void setSize(final float pWidth, final float pHeight) {
		this.mWidth = pWidth;
		this.mHeight = pHeight;
		this.setRotationCenter(pWidth * 0.5f, pHeight * 0.5f);
		this.setScaleCenter(pWidth * 0.5f, pHeight * 0.5f);
	}

	@Override public void setBlendFunction(final int pSource, final int pDestination) { this.mBlendFunctionSource = pSource; this.mBlendFunctionDestination = pDestination; }
	@Override public int getBlendFunctionSource() { return this.mBlendFunctionSource; }
	@Override public int getBlendFunctionDestination() { return this.mBlendFunctionDestination; }
	@Override public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = this.convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[1] >= 0 && local[0] <= this.mWidth && local[1] <= this.mHeight;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return this.convertLocalToSceneCoordinates(this.mWidth * 0.5f, this.mHeight * 0.5f);
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public void reset() {
		super.reset();
		this.setRotationCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
		this.setScaleCenter(this.mWidth * 0.5f, this.mHeight * 0.5f);
	}
}
