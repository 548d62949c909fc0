package com.quavalix.shadows;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteGroup;
import org.andengine.entity.sprite.batch.vbo.ISpriteBatchVertexBufferObject;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.list.SmartList;

/**
 * ParentSpriteGroup acts like SpriteGroup, but after drawing the batch
 * it also draws the children attached to each of its sprites.
 */
public class ParentSpriteGroup extends SpriteGroup {

public ParentSpriteGroup(float pX, float pY, ITexture pTexture,
		int pCapacity,
		ISpriteBatchVertexBufferObject pSpriteBatchVertexBufferObject) {
	super(pX, pY, pTexture, pCapacity,
		pSpriteBatchVertexBufferObject);
}

	public ParentSpriteGroup(BitmapTextureAtlas pBitmapTextureAtlas,
		int pCapacity,
		VertexBufferObjectManager vertexBufferObjectManager) {
		super(pBitmapTextureAtlas, pCapacity,
		vertexBufferObjectManager);
	}
	
	@Override
	protected boolean onUpdateSpriteBatch() {
		// Every child is cast to Sprite, so a non-Sprite child throws ClassCastException. Returns
		// false only when no child list exists.
		final SmartList<IEntity> children = this.mChildren;
		
		if (children != null) {
			final int childCount = children.size();
			for (int i = 0; i < childCount; i++) {
		       final Sprite child = (Sprite) children.get(i);
				this.drawWithoutChecks(child);
			}
			return true;

		} else {
			return false;
		}
	}
	
	/**
	 * We override this method to call draw children later
	 */
	@Override
	protected void draw(final GLState pGLState, final Camera pCamera) {
		// Draws the batch first, then the sprites' own children on top of it.
		super.draw(pGLState, pCamera);
		this.drawChildren(pGLState, pCamera);
	}
	
	/**
	 * this method iterates over children and calls manage draw 
	 * @param pGLState
	 * @param pCamera
	 */
	protected void drawChildren(final GLState pGLState, final Camera pCamera) {
		final SmartList<IEntity> children = this.mChildren;
		
		if (children != null) {
			final int childCount = children.size();
			
			for (int i = 0; i < childCount; i++) {
				final IEntity child = children.get(i);
				// Draws the children of each batched sprite, since the batch itself draws only the
				// sprites.
				onManagedDraw(child,pGLState, pCamera);
			}
		}
	}

	
	/**
	 * Draws the children of the given sprite at the sprite's position,
	 * stopping at the first child with a negative z-index.
	 * @param pGLState
	 * @param pCamera
	 */
	private void onManagedDraw(IEntity sprite, final GLState pGLState, final Camera pCamera) {
		// The group's transformation is already applied when draw runs. Push and pop keep what the
		// children change from leaking into later drawing.
		pGLState.pushModelViewGLMatrix();
		
		final int childCount = sprite.getChildCount();
		
		if (sprite.isChildrenVisible()) {

			for (int i = 0; i < childCount; i++) {
				final IEntity child = sprite.getChildByIndex(i);
				
				if (child != null) {
					// Stops at the first negative z-index; every child after it is skipped,
					// whatever its z-index.
					if (child.getZIndex() < 0) {
						break;
					}
					// Overwrites the child's position with the sprite's on every frame. onDraw
					// then applies the child's visibility, culling and own transformation.
					child.setPosition(sprite);
					child.onDraw(pGLState, pCamera);
				}				
			}
		}
		pGLState.popModelViewGLMatrix();
	}
}
