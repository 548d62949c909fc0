// Stand-in for the 2D engine's sprite batch group, written for this project: an entity holding
// sprites as children. The drawing hooks exist for subclasses but no renderer calls them.
package org.andengine.entity.sprite.batch;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.vbo.ISpriteBatchVertexBufferObject;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteGroup extends Entity {
	protected final ITexture mTexture;
	protected final int mCapacity;
	protected final ISpriteBatchVertexBufferObject mSpriteBatchVertexBufferObject;
	private final VertexBufferObjectManager mVertexBufferObjectManager;
	private int mDrawnSprites;

	public SpriteGroup(final float pX, final float pY, final ITexture pTexture, final int pCapacity,
			final ISpriteBatchVertexBufferObject pSpriteBatchVertexBufferObject) {
		super(pX, pY);
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
		this.mSpriteBatchVertexBufferObject = pSpriteBatchVertexBufferObject;
		this.mVertexBufferObjectManager = pSpriteBatchVertexBufferObject == null ? null : pSpriteBatchVertexBufferObject.getVertexBufferObjectManager();
	}

	public SpriteGroup(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0);
		this.mTexture = pTexture;
		this.mCapacity = pCapacity;
		this.mSpriteBatchVertexBufferObject = null;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	public ITexture getTexture() {
		return this.mTexture;
	}

	public VertexBufferObjectManager getVertexBufferObjectManager() {
		return this.mVertexBufferObjectManager;
	}

	/** Only sprites belong in a batch, and no more than its capacity. */
	@Override
	public void attachChild(final IEntity pEntity) {
		if (!(pEntity instanceof Sprite)) {
			throw new IllegalArgumentException("A SpriteGroup only takes Sprites");
		}
		if (this.getChildCount() >= this.mCapacity) {
			throw new IllegalStateException("This SpriteGroup has reached its capacity of " + this.mCapacity);
		}
		super.attachChild(pEntity);
	}

	/** Puts the children's sprites into the batch; true when a batch was built. */
	protected boolean onUpdateSpriteBatch() {
		this.mDrawnSprites = 0;
		if (this.mChildren == null) {
			return false;
		}
		for (int i = 0; i < this.mChildren.size(); i++) {
			this.drawWithoutChecks((Sprite) this.mChildren.get(i));
		}
		return true;
	}

	protected void drawWithoutChecks(final Sprite pSprite) {
		this.mDrawnSprites++;
	}

	@Override
	protected void draw(final GLState pGLState, final Camera pCamera) {
		this.onUpdateSpriteBatch();
	}
}
