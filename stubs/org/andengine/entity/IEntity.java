// Stand-in for the 2D engine's entity interface, written for this project (no renderer).
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;

public interface IEntity extends IUpdateHandler {
	float getX();
	float getY();
	void setX(float pX);
	void setY(float pY);
	void setPosition(float pX, float pY);
	void setPosition(IEntity pOtherEntity);

	float getRotation();
	void setRotation(float pRotation);
	float getRotationCenterX();
	float getRotationCenterY();
	void setRotationCenter(float pX, float pY);

	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	void setScale(float pScaleX, float pScaleY);
	void setScaleCenter(float pX, float pY);

	float getAlpha();
	void setAlpha(float pAlpha);
	float getRed();
	float getGreen();
	float getBlue();
	Color getColor();
	void setColor(float pRed, float pGreen, float pBlue);
	void setColor(Color pColor);

	boolean isVisible();
	void setVisible(boolean pVisible);
	boolean isChildrenVisible();
	void setChildrenVisible(boolean pVisible);
	boolean isCullingEnabled();
	void setCullingEnabled(boolean pCullingEnabled);
	boolean isIgnoreUpdate();
	void setIgnoreUpdate(boolean pIgnoreUpdate);

	int getZIndex();
	void setZIndex(int pZIndex);
	void sortChildren();

	int getTag();
	void setTag(int pTag);
	Object getUserData();
	void setUserData(Object pUserData);

	boolean hasParent();
	IEntity getParent();
	void setParent(IEntity pEntity);
	void onAttached();
	void onDetached();
	void attachChild(IEntity pEntity);
	boolean detachChild(IEntity pEntity);
	void detachChildren();
	boolean detachSelf();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	void clearUpdateHandlers();
	void registerEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	void clearEntityModifiers();
	int getEntityModifierCount();

	float[] getSceneCenterCoordinates();
	float[] convertLocalToSceneCoordinates(float pX, float pY);
	float[] convertSceneToLocalCoordinates(float pX, float pY);

	/** No renderer: does nothing but is kept for the callers that draw by hand. */
	void onDraw(GLState pGLState, Camera pCamera);
}
