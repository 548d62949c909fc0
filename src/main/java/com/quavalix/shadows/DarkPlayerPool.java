/*
 * An AndEngine GenericPool of DarkPlayer objects. Each new item gets a dynamic Box2D box body at
 * two thirds of the sprite's size; the body starts inactive and drives the sprite through a
 * PhysicsConnector. Obtaining an item resets it to full health with every flag cleared, and
 * recycling hides it, stops its updates and deactivates its body.
 */
package com.quavalix.shadows;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.pool.GenericPool;

public class DarkPlayerPool extends GenericPool<DarkPlayer> {
	private TiledTextureRegion mTextureRegion;
	private TiledTextureRegion mDamageTextureRegion;
	private PlayerManager mPlayerManager;
	private VertexBufferObjectManager mVBOM;

	public DarkPlayerPool(final TiledTextureRegion pTiledTextureRegion, 
			final TiledTextureRegion pDamageTiledTextureRegion, PlayerManager pPlayerManager,
			final VertexBufferObjectManager vbom) {
		super();

		if (pTiledTextureRegion == null || pDamageTiledTextureRegion == null) {
			throw new IllegalArgumentException("The texture region must not be NULL");
		}
		this.mTextureRegion = pTiledTextureRegion;
		this.mDamageTextureRegion = pDamageTiledTextureRegion;
		mPlayerManager = pPlayerManager;
		mVBOM = vbom;

	}

	@Override
	protected DarkPlayer onAllocatePoolItem() {
		DarkPlayer darkPlayer = new DarkPlayer(this.mTextureRegion, this.mDamageTextureRegion, mPlayerManager, mVBOM);

		// The box covers two thirds of the sprite on each axis; for example, a 30 by 60 sprite
		// gets a 20 by 40 box.
		final Body body = PhysicsFactory.createBoxBody(mPlayerManager.mShadowGameActivity.mPhysicsWorld, darkPlayer, darkPlayer.getWidth()*0.6666667f, darkPlayer.getHeight()*0.6666667f, BodyDef.BodyType.DynamicBody, mPlayerManager.mShadowGameActivity.darkPlayerFixtureDef);
		darkPlayer.setPlayerBody(body);
		body.setActive(false);
		mPlayerManager.mShadowGameActivity.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(darkPlayer, body, true, true));	

		return darkPlayer;
	}
	@Override
	protected void onHandleRecycleItem(final DarkPlayer dPlayer) {
		dPlayer.setIgnoreUpdate(true);
		dPlayer.setVisible(false);
		// A deactivated body takes no part in collisions while the player waits in the pool.
		dPlayer.playerBody.setActive(false);
	}
	@Override
	protected void onHandleObtainItem(final DarkPlayer dPlayer) {
		// State is restored field by field and ends with setIgnoreUpdate(false), so the entity
		// resumes updating only after the reset. Health and old health both become 100.
		dPlayer.reset();

		dPlayer.playerBody.setActive(false);
		dPlayer.setVisible(false);
		dPlayer.isAlive = true;
		dPlayer.statusDirtyBit = false;
		dPlayer.isInitialized = false;
		dPlayer.isBeingDamaged = false;
		dPlayer.dirtyBit = false;
		dPlayer.setHealth(DarkPlayer.DEFAULT_PLAYER_HEALTH);
		dPlayer.setCurrentTileIndex(0);
		dPlayer.setOldHealth(dPlayer.getHealth());


		dPlayer.damageSprite.setVisible(false);

		dPlayer.setIgnoreUpdate(false);
	}
	/**
	 * Only players currently held in the available list are destroyed; players that were obtained
	 * and not recycled are not touched.
	 */
	protected void destroy(){
		for (DarkPlayer dp : this.mAvailableItems){
			dp.destroy();
		}
	}
}
