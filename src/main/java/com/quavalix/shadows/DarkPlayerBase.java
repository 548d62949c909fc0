/*
 * Gives a generic object pool its factory and lifecycle hooks for DarkPlayer objects. make builds
 * a player with an inactive Box2D body linked to the sprite, and activate returns a reused player
 * to a fresh state. passivate hides and freezes it, and destroy hands it to DarkPlayer.destroy.
 * These steps match DarkPlayerPool's hooks one for one.
 */
package com.quavalix.shadows;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolableObjectBase;

import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class DarkPlayerBase extends PoolableObjectBase<DarkPlayer> {
	private TiledTextureRegion mTextureRegion;
	private TiledTextureRegion mDamageTextureRegion;
	private PlayerManager mPlayerManager;
	private VertexBufferObjectManager mVBOM;
	
	public DarkPlayerBase(final TiledTextureRegion pTiledTextureRegion, final TiledTextureRegion pDamageTiledTextureRegion, 
			PlayerManager pPlayerManager, final VertexBufferObjectManager vbom) {
		super();
		// Both regions are checked here because every make call passes them to the DarkPlayer
		// constructor.
		if(pTiledTextureRegion == null || pDamageTiledTextureRegion == null) {
			throw new IllegalArgumentException("The texture region must not be NULL");
		}
		mTextureRegion = pTiledTextureRegion;
		mDamageTextureRegion = pDamageTiledTextureRegion;
		mPlayerManager = pPlayerManager;
		mVBOM = vbom;
		
	}

	@Override
	public DarkPlayer make() throws PoolException {
		DarkPlayer darkPlayer = new DarkPlayer(mTextureRegion, mDamageTextureRegion, mPlayerManager, mVBOM);

		// The box covers two thirds of the sprite on each axis; for example, a 48 by 48 sprite
		// gets a 32 by 32 box.
		final Body body = PhysicsFactory.createBoxBody(mPlayerManager.mShadowGameActivity.mPhysicsWorld, darkPlayer, darkPlayer.getWidth()*0.6666667f, darkPlayer.getHeight()*0.6666667f, BodyDef.BodyType.DynamicBody, mPlayerManager.mShadowGameActivity.darkPlayerFixtureDef);
		darkPlayer.setPlayerBody(body);
		body.setActive(false);
		// With both flags true, the connector copies the body's position and rotation onto the
		// sprite on each physics step.
		mPlayerManager.mShadowGameActivity.mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(darkPlayer, body, true, true));	
		
		return darkPlayer;
	}

	@Override
	public void activate(DarkPlayer pDarkPlayer) throws PoolException {
		// The entity reset runs first, and the assignments after it restore DarkPlayer's own
		// state. Health and the old-health baseline both become 100, so the first getUpdate
		// reports no damage.
		pDarkPlayer.reset();
			
		pDarkPlayer.playerBody.setActive(false);
		pDarkPlayer.setVisible(false);
		pDarkPlayer.isAlive = true;
		pDarkPlayer.statusDirtyBit = false;
		pDarkPlayer.isInitialized = false;
		pDarkPlayer.isBeingDamaged = false;
		pDarkPlayer.dirtyBit = false;
		pDarkPlayer.setHealth(DarkPlayer.DEFAULT_PLAYER_HEALTH);
		pDarkPlayer.setCurrentTileIndex(0);
		pDarkPlayer.setOldHealth(pDarkPlayer.getHealth());
		
		
		pDarkPlayer.damageSprite.setVisible(false);
		
		// Updates are switched back on only after every field has been reset.
		pDarkPlayer.setIgnoreUpdate(false);
	}

	@Override
	public void passivate(DarkPlayer pDarkPlayer) {
		pDarkPlayer.setIgnoreUpdate(true);
		pDarkPlayer.setVisible(false);
		
		pDarkPlayer.playerBody.setActive(false);
	}
	
	@Override
    public void destroy(final DarkPlayer pDarkPlayer) {
        pDarkPlayer.destroy();
    }

}
