// Stand-in for the 2D engine's entity, written for this project: real position, rotation, scale,
// colour, visibility, children, update handlers and modifiers; no renderer.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.Collections;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.color.Color;

public class Entity implements IEntity {
	/**
	 * Guards every change of children, handlers and modifiers; the engine holds it for a whole
	 * update, so the UI thread and the update thread never change an entity tree at once.
	 */
	public static final Object LOCK = new Object();

	protected final float mInitialX;
	protected final float mInitialY;
	protected float mX, mY;
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	protected float mScaleX = 1, mScaleY = 1, mScaleCenterX, mScaleCenterY;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	protected boolean mVisible = true, mChildrenVisible = true, mCullingEnabled, mIgnoreUpdate;
	protected int mZIndex, mTag = Integer.MIN_VALUE;
	protected Object mUserData;
	protected IEntity mParent;
	protected SmartList<IEntity> mChildren;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		this.mInitialX = pX;
		this.mInitialY = pY;
		this.mX = pX;
		this.mY = pY;
	}

	// Position, rotation, scale
	@Override public float getX() { return this.mX; }
	@Override public float getY() { return this.mY; }
	@Override public void setX(final float pX) { this.mX = pX; }
	@Override public void setY(final float pY) { this.mY = pY; }
	@Override public void setPosition(final float pX, final float pY) { this.mX = pX; this.mY = pY; }
	@Override public void setPosition(final IEntity pOtherEntity) { this.setPosition(pOtherEntity.getX(), pOtherEntity.getY()); }
	@Override public float getRotation() { return this.mRotation; }
	@Override public void setRotation(final float pRotation) { this.mRotation = pRotation; }
	@Override public float getRotationCenterX() { return this.mRotationCenterX; }
	@Override public float getRotationCenterY() { return this.mRotationCenterY; }
	@Override public void setRotationCenter(final float pX, final float pY) { this.mRotationCenterX = pX; this.mRotationCenterY = pY; }
	@Override public float getScaleX() { return this.mScaleX; }
	@Override public float getScaleY() { return this.mScaleY; }
	@Override public void setScale(final float pScale) { this.mScaleX = pScale; this.mScaleY = pScale; }
	@Override public void setScale(final float pScaleX, final float pScaleY) { this.mScaleX = pScaleX; this.mScaleY = pScaleY; }
	@Override public void setScaleCenter(final float pX, final float pY) { this.mScaleCenterX = pX; this.mScaleCenterY = pY; }

	// Colour and flags
	@Override public float getAlpha() { return this.mAlpha; }
	@Override public void setAlpha(final float pAlpha) { this.mAlpha = pAlpha; }
	@Override public float getRed() { return this.mRed; }
	@Override public float getGreen() { return this.mGreen; }
	@Override public float getBlue() { return this.mBlue; }
	@Override public Color getColor() { return new Color(this.mRed, this.mGreen, this.mBlue, this.mAlpha); }
	@Override public void setColor(final float pRed, final float pGreen, final float pBlue) { this.mRed = pRed; this.mGreen = pGreen; this.mBlue = pBlue; }
	@Override public void setColor(final Color pColor) { this.setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue()); }
	@Override public boolean isVisible() { return this.mVisible; }
	@Override public void setVisible(final boolean pVisible) { this.mVisible = pVisible; }
	@Override public boolean isChildrenVisible() { return this.mChildrenVisible; }
	@Override public void setChildrenVisible(final boolean pVisible) { this.mChildrenVisible = pVisible; }
	@Override public boolean isCullingEnabled() { return this.mCullingEnabled; }
	@Override public void setCullingEnabled(final boolean pCullingEnabled) { this.mCullingEnabled = pCullingEnabled; }
	@Override public boolean isIgnoreUpdate() { return this.mIgnoreUpdate; }
	@Override public void setIgnoreUpdate(final boolean pIgnoreUpdate) { this.mIgnoreUpdate = pIgnoreUpdate; }
	@Override public int getZIndex() { return this.mZIndex; }
	@Override public void setZIndex(final int pZIndex) { this.mZIndex = pZIndex; }
	@Override public int getTag() { return this.mTag; }
	@Override public void setTag(final int pTag) { this.mTag = pTag; }
	@Override public Object getUserData() { return this.mUserData; }
	@Override public void setUserData(final Object pUserData) { this.mUserData = pUserData; }

	// Tree
	@Override public boolean hasParent() { return this.mParent != null; }
	@Override public IEntity getParent() { return this.mParent; }
	@Override public void setParent(final IEntity pEntity) { this.mParent = pEntity; }
	@Override public void onAttached() { }
	@Override public void onDetached() { }

	@Override
	public void attachChild(final IEntity pEntity) {
		synchronized (LOCK) {
			if (pEntity.hasParent()) {
				throw new IllegalStateException("pEntity '" + typeName(pEntity.getClass()) + "' already has a parent: '"
						+ typeName(pEntity.getParent().getClass()) + "'. New parent: '" + typeName(this.getClass()) + "'!");
			}
			if (this.mChildren == null) {
				this.mChildren = new SmartList<IEntity>(4);
			}
			this.mChildren.add(pEntity);
			pEntity.setParent(this);
		}
		pEntity.onAttached();
	}

	@Override
	public boolean detachChild(final IEntity pEntity) {
		synchronized (LOCK) {
			if (this.mChildren == null || !this.mChildren.remove(pEntity)) {
				return false;
			}
			pEntity.setParent(null);
		}
		pEntity.onDetached();
		return true;
	}

	@Override
	public void detachChildren() {
		final IEntity[] children;
		synchronized (LOCK) {
			if (this.mChildren == null) {
				return;
			}
			children = this.mChildren.toArray(new IEntity[0]);
			this.mChildren.clear();
			for (final IEntity child : children) {
				child.setParent(null);
			}
		}
		for (final IEntity child : children) {
			child.onDetached();
		}
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = this.mParent;
		return parent != null && parent.detachChild(this);
	}

	@Override public int getChildCount() { synchronized (LOCK) { return this.mChildren == null ? 0 : this.mChildren.size(); } }

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		synchronized (LOCK) {
			return this.mChildren == null || pIndex < 0 || pIndex >= this.mChildren.size() ? null : this.mChildren.get(pIndex);
		}
	}


	/** Stable sort by z-index, lowest first. */
	@Override
	public void sortChildren() {
		synchronized (LOCK) {
			if (this.mChildren != null) {
				Collections.sort(this.mChildren, (a, b) -> Integer.compare(a.getZIndex(), b.getZIndex()));
			}
		}
	}

	// Handlers and modifiers
	@Override public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { synchronized (LOCK) { this.mUpdateHandlers.add(pUpdateHandler); } }
	@Override public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) { synchronized (LOCK) { return this.mUpdateHandlers.remove(pUpdateHandler); } }
	@Override public void clearUpdateHandlers() { synchronized (LOCK) { this.mUpdateHandlers.clear(); } }
	@Override public void registerEntityModifier(final IEntityModifier pEntityModifier) { synchronized (LOCK) { this.mEntityModifiers.add(pEntityModifier); } }
	@Override public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) { synchronized (LOCK) { return this.mEntityModifiers.remove(pEntityModifier); } }
	@Override public void clearEntityModifiers() { synchronized (LOCK) { this.mEntityModifiers.clear(); } }
	@Override public int getEntityModifierCount() { synchronized (LOCK) { return this.mEntityModifiers.size(); } }

	// Coordinates: local (x, y) is scaled around the scale centre, rotated (degrees, clockwise on
	// screen) around the rotation centre, then moved by (mX, mY) into the parent.
	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		float x = this.mScaleCenterX + (pX - this.mScaleCenterX) * this.mScaleX;
		float y = this.mScaleCenterY + (pY - this.mScaleCenterY) * this.mScaleY;
		if (this.mRotation != 0) {
			final double r = Math.toRadians(this.mRotation);
			final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
			final float dx = x - this.mRotationCenterX, dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		x += this.mX;
		y += this.mY;
		final IEntity parent = this.mParent;
		return parent == null ? new float[] { x, y } : parent.convertLocalToSceneCoordinates(x, y);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final IEntity parent = this.mParent;
		final float[] p = parent == null ? new float[] { pX, pY } : parent.convertSceneToLocalCoordinates(pX, pY);
		float x = p[0] - this.mX, y = p[1] - this.mY;
		if (this.mRotation != 0) {
			final double r = Math.toRadians(-this.mRotation);
			final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
			final float dx = x - this.mRotationCenterX, dy = y - this.mRotationCenterY;
			x = this.mRotationCenterX + dx * cos - dy * sin;
			y = this.mRotationCenterY + dx * sin + dy * cos;
		}
		p[0] = this.mScaleX == 0 ? this.mScaleCenterX : this.mScaleCenterX + (x - this.mScaleCenterX) / this.mScaleX;
		p[1] = this.mScaleY == 0 ? this.mScaleCenterY : this.mScaleCenterY + (y - this.mScaleCenterY) / this.mScaleY;
		return p;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return this.convertLocalToSceneCoordinates(0, 0);
	}

	// Update
	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (!this.mIgnoreUpdate) {
			this.onManagedUpdate(pSecondsElapsed);
		}
	}

	/** Update handlers, then entity modifiers (finished ones are removed), then children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final IUpdateHandler[] handlers;
		final IEntityModifier[] modifiers;
		final IEntity[] children;
		synchronized (LOCK) {
			handlers = this.mUpdateHandlers.isEmpty() ? null : this.mUpdateHandlers.toArray(new IUpdateHandler[0]);
			modifiers = this.mEntityModifiers.isEmpty() ? null : this.mEntityModifiers.toArray(new IEntityModifier[0]);
			children = this.mChildren == null || this.mChildren.isEmpty() ? null : this.mChildren.toArray(new IEntity[0]);
		}
		if (handlers != null) {
			for (final IUpdateHandler handler : handlers) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		if (modifiers != null) {
			for (final IEntityModifier modifier : modifiers) {
				synchronized (LOCK) {
					if (!this.mEntityModifiers.contains(modifier)) {
						continue; // unregistered by an earlier handler or modifier listener
					}
				}
				modifier.onUpdate(pSecondsElapsed, this);
				if (modifier.isFinished()) {
					this.unregisterEntityModifier(modifier);
				}
			}
		}
		if (children != null) {
			for (final IEntity child : children) {
				child.onUpdate(pSecondsElapsed);
			}
		}
	}

	/** Back to the initial position, no rotation, scale 1, opaque white, visible, updating. */
	@Override
	public void reset() {
		this.mX = this.mInitialX;
		this.mY = this.mInitialY;
		this.mRotation = 0;
		this.mScaleX = this.mScaleY = 1;
		this.mRed = this.mGreen = this.mBlue = this.mAlpha = 1;
		this.mVisible = this.mChildrenVisible = true;
		this.mIgnoreUpdate = false;
		final IEntityModifier[] modifiers;
		final IUpdateHandler[] handlers;
		synchronized (LOCK) {
			modifiers = this.mEntityModifiers.toArray(new IEntityModifier[0]);
			handlers = this.mUpdateHandlers.toArray(new IUpdateHandler[0]);
		}
		for (final IEntityModifier modifier : modifiers) {
			modifier.reset();
		}
		for (final IUpdateHandler handler : handlers) {
			handler.reset();
		}
	}

	// Drawing: there is no renderer, so these are never reached by the engine.
	@Override
	public void onDraw(final GLState pGLState, final Camera pCamera) {
		if (this.mVisible) {
			this.onManagedDraw(pGLState, pCamera);
		}
	}

	/**
	 * Draws only this entity and never its children, unlike the engine, whose managed draw also
	 * draws each child inside the pushed matrix.
	 */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		pGLState.pushModelViewGLMatrix();
		this.onApplyTransformations(pGLState);
		this.draw(pGLState, pCamera);
		pGLState.popModelViewGLMatrix();
	}

	/**
	 * Empty in this stub, while the engine's entity applies its translation, rotation and scale to
	 * the model-view matrix here.
	 */
	protected void onApplyTransformations(final GLState pGLState) {
	}

	protected void draw(final GLState pGLState, final Camera pCamera) {
	}

	/** The class's simple name, or its nearest named superclass's for anonymous classes. */
	protected static String typeName(final Class<?> pClass) {
		Class<?> type = pClass;
		while (type.getSimpleName().isEmpty()) {
			type = type.getSuperclass();
		}
		return type.getSimpleName();
	}

	@Override
	public String toString() {
		return typeName(this.getClass()) + "[x=" + this.mX + ", y=" + this.mY + ", visible=" + this.mVisible + "]";
	}
}
