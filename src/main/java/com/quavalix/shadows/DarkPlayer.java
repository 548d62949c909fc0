/*
 * A networked dark player: a Player sprite with a hidden damage overlay attached as a child. The
 * first movePlayer call places it and switches on its body, and later calls go to Player. While
 * setDamage(true) holds, doDamage lowers health and sets dirtyBit; getUpdate reports the health
 * lost since its last call and clears the bit. On death a one-shot animation plays before
 * PlayerManager removes the player by its dark ID.
 */
package com.quavalix.shadows;

import java.util.LinkedHashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class DarkPlayer extends Player {

	private static final long PLAYER_ANIMATION_SPEED = 200;
	private static final int DEFAULT_DAMAGE_RATE = 100;
	static final int DEFAULT_PLAYER_HEALTH = 100;
	public boolean isInitialized = false;
	public boolean isBeingDamaged = false;
	public boolean dirtyBit = false;
	private String mDarkID;
	private int mOldHealth;
	private int mSpawnID;
	AnimatedSprite damageSprite;
	
	
	public DarkPlayer(final TiledTextureRegion pTiledTextureRegion, final TiledTextureRegion pDamageTiledTextureRegion,
			PlayerManager pPlayerManager, final VertexBufferObjectManager vbom) {
		super(0, 0, pTiledTextureRegion, vbom, pPlayerManager);
		// Six frames of 100 ms loop forever (tiles 0 to 4, then back to 3), so one cycle lasts 600
		// ms.
		final long[] PLAYER_ANIMATE = new long[]{100,100,100,100,100,100,};
		this.animate(PLAYER_ANIMATE, new int[]{0, 1, 2, 3, 4, 3}, true);
		setHealth(DEFAULT_PLAYER_HEALTH);
		setCurrentTileIndex(0);
		// This sets the baseline for getUpdate, so the first report after construction is zero
		// damage.
		mOldHealth = getHealth();
		
		this.setZIndex(DrawManager.Z_INDEX_PLAYERS);
		
		damageSprite = new AnimatedSprite(0, 0, pDamageTiledTextureRegion, vbom);
		attachChild(damageSprite);
		damageSprite.setVisible(false);
		
		damageSprite.setCullingEnabled(true);
		mPlayerManager.mShadowGameActivity.mGameScene.sortChildren();
	}
	
	@Override
	public void destroy(){
		super.destroy();

		ShadowGameActivity sga = mPlayerManager.mShadowGameActivity;
		// Body and sprites are removed only while the game is RUNNING or PAUSED. In any other
		// state only super.destroy() runs.
		if(sga.mGSM.currentState == GameStateManager.GameState.RUNNING || sga.mGSM.currentState == GameStateManager.GameState.PAUSED ){
			sga.mPhysicsWorld.destroyBody(this.getPlayerBody());
			sga.mGameScene.detachChild(this.damageSprite);
			sga.mGameScene.detachChild(this);
		}
		
	}
	
	public void setOldHealth(int pHealth){
		mOldHealth = pHealth;
	}
	public void setDarkID(String pDarkID){
		mDarkID = pDarkID;
	}
	public void setSpawnID(int pSpawnID){
		this.mSpawnID = pSpawnID;
	}
	
	public void stopRotation() {
		playerBody.setAngularVelocity(0);
	}
	
	@Override
	public void movePlayer(float direction, float xCenter, float yCenter, float xVelocity, float yVelocity){
		if(!isInitialized){
			// first update places the player directly instead of moving it
			transform(xCenter, yCenter, direction);
			// Incoming velocities are divided by 32 before they reach the body; for example, 64
			// becomes 2.
			playerBody.setLinearVelocity(xVelocity/32.0f, yVelocity/32.0f);
			this.isInitialized = true;
			// The body stays inactive from pool creation until this first update, so a new player
			// neither collides nor shows before its position is known.
			playerBody.setActive(true);
			this.setVisible(true);
		}
		else{
			super.movePlayer(direction, xCenter, yCenter, xVelocity, yVelocity);
		}
	}
	
	public void stopMovement() {
		playerBody.setLinearVelocity(0,0);
	}
	
	public String getDarkID() {
		return mDarkID;
	}

	@Override
	public boolean isDirty(){
		return dirtyBit;
	}
	
	public boolean isBeingDamaged() {
		return isBeingDamaged;
	}
	public void setDamage(boolean shouldDamage) {
		isBeingDamaged = shouldDamage;
		if(shouldDamage){
			this.animateDamage();
		}
		else if(!shouldDamage){
			this.stopAnimateDamage();
		}
	}
	public void doDamage(float duration){
		if(isAlive && isBeingDamaged){
			// Damage is the rate times the duration, rounded up. With a rate of 100 and a duration
			// of 0.016 the result is 1.6, which becomes 2, so any positive duration costs at least
			// 1.
			takeDamage((int) Math.ceil(DEFAULT_DAMAGE_RATE*duration));
			this.dirtyBit = true;
		}
	}
	@SuppressWarnings({ "static-access", "rawtypes", "unchecked" })
	public LinkedHashMap getUpdate() {
		final LinkedHashMap bDefs = new LinkedHashMap();
		
		// Reports the drop since the last call. If the old health is 100 and the current health is
		// 97, damage is 3 and the baseline moves to 97; a second call with no new damage then
		// reports 0.
		int damage = this.mOldHealth - this.getHealth();
		this.mOldHealth = this.getHealth();
		bDefs.put("id", this.mDarkID);
		bDefs.put("damage",damage);
		
		this.dirtyBit = false;
		return bDefs;
	}

	public void animateDamage() {
		if(this.isAlive){
	        damageSprite.setVisible(true);
	        damageSprite.animate(100, true);
	        Debug.d("DAMAGE", "DAMAGE: " + damageSprite.getZIndex());
		}
	}
	public void stopAnimateDamage() {
		damageSprite.stopAnimation();
		damageSprite.setVisible(false);
	}
	
	@Override
	public void takeDamage(int damage){
		// Subtracts straight from mHealth with no floor, so health may go below zero.
		mHealth -= damage;
		this.damaged();
		statusDirtyBit = true;
	}
	@Override
	public void healed() {
		
	}
	@Override
	public void damaged() {
		
	}
	@Override
	public void died() {
		// Overlay, spin and movement all stop, and the body is switched off, before the death
		// frames play.
		stopAnimateDamage();
		stopRotation();
		stopMovement();
		playerBody.setActive(false);
		final long[] PLAYER_ANIMATE = new long[]{100,100,100,100,100,100,100,100,100,};
		// Tiles 5 to 13 play once at 100 ms each, about 900 ms in total. Only when they finish is
		// the sprite hidden and removed through PlayerManager by mDarkID.
		this.animate(PLAYER_ANIMATE, new int[]{5, 6, 7, 8, 9, 10, 11, 12, 13}, false, new IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				setVisible(false);
				mPlayerManager.removeDarkPlayer(mDarkID);
			}

			@Override
			public void onAnimationFrameChanged(
					AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
					int pNewFrameIndex) {	
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,
					int pRemainingLoopCount, int pInitialLoopCount) {
			}

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
					int pInitialLoopCount) {
			}
		});
	}
}
