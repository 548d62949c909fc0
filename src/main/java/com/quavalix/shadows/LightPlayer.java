/*
 * Models a light-team player: an animated sprite with a glow child and a physics body, paired with
 * a flashlight sprite and body that turn along with it. Input sets a target angle through
 * setPlayerRotation and a velocity through setPlayerVelocity. rotatePlayer then spins both bodies
 * toward that angle, and movement starts or stops the walking animation. A hit with health left
 * starts a 4-second invulnerable window with a flashing modifier. Death removes the flashlight
 * sprite and body.
 */
package com.quavalix.shadows;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class LightPlayer extends Player{
	
	/**
	 * This is the health given at construction, and createHearts draws one heart for each point.
	 */
	private static final int STARTING_LIVES = 3;
	private static final int INVINCIBLE_TIME_DELAY = 4;
	private static final long PLAYER_ANIMATION_SPEED = 200;
	/**
	 * Stick input is multiplied by this, so an input of 1 gives a body velocity of 6.
	 */
	private static final float PLAYER_VELOCITY = 6;
	
	private String mAndroidID;
	
	protected Sprite flashlightSprite;
	protected Body flashlightBody;
	protected Joint flashlightJoint;
	public Sprite glowSprite;
	
	private double current_direction;
	private double new_direction;
	private double direction_diff;
	private Vector2 currentVect;

	/**
	 * First frame of this player's walk cycle: sprite 0 starts at tile 0, sprite 1 at tile 6, and
	 * any other number keeps 0. Walking plays this tile and the four after it.
	 */
	private int tileIndex = 0;
	
	private boolean canBeDamaged = true;
	private LoopEntityModifier flashingModifier;
	private Runnable setVulnerableRunnable;
	
	private boolean mInitialized = false;
	
	private int spriteNum;
	public boolean shouldWalk = false;

	public LightPlayer(String pAndroidID, float pX, float pY, TiledTextureRegion pTiledTextureRegion, ITextureRegion pGlowTextureRegion, 
			int spriteNum, PlayerManager pPlayerManager,
			VertexBufferObjectManager vbom) {
		super(pX, pY, pTiledTextureRegion, vbom, pPlayerManager);
		
		// Centres the glow on the player by offsetting it by half the size difference; a 128 px
		// glow on a 32 px player sits at (-48, -48).
		glowSprite = new Sprite(0 - (pGlowTextureRegion.getWidth() / 2.0f - this.getWidthScaled() / 2.0f), 0 - (pGlowTextureRegion.getHeight() / 2.0f  - this.getHeightScaled() / 2.0f), pGlowTextureRegion, vbom);
		glowSprite.setZIndex(DrawManager.Z_INDEX_PLAYER_GLOW);
		 
		this.attachChild(glowSprite);
		
		this.setHealth(STARTING_LIVES);
		this.mAndroidID = pAndroidID;
		this.spriteNum = spriteNum;
		
		switch(spriteNum){
			case 0:
				tileIndex = 0;
				break;
			case 1:
				tileIndex = 6;
				break;
		}
		
		setCurrentTileIndex(tileIndex);
		
		setVulnerableRunnable = new Runnable() {
			public void run() {
				Debug.d("Timer", "Now is vulnerable");
				canBeDamaged = true;
			}
		};
		
		// One cycle fades out over 0.15 s, waits 0.1 s, fades back in over 0.15 s and waits 0.1 s,
		// 0.5 s in all. It repeats until the timer in damaged removes it.
		flashingModifier = new LoopEntityModifier(new SequenceEntityModifier(
				new AlphaModifier(0.15f, 1f, 0f), 
				new DelayModifier(0.1f), 
				new AlphaModifier(0.15f, 0f, 1f),
				new DelayModifier(0.1f)));
	}
	
	public void setFlashlightSprite(Sprite pSprite) {
		flashlightSprite = pSprite;
		flashlightSprite.setZIndex(DrawManager.Z_INDEX_PLAYER_FLASHLIGHT);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		ShadowGameActivity sga = mPlayerManager.mShadowGameActivity;
		// Scene and physics cleanup happens only in RUNNING or PAUSED. The flashlight is removed
		// only for a living player, because died already removed it otherwise.
		if (sga.mGSM.currentState == GameStateManager.GameState.RUNNING || sga.mGSM.currentState == GameStateManager.GameState.PAUSED) {
			if (isAlive) {
				Debug.d("Alive", "ITS ALIVE!!!!");
				sga.mGameScene.detachChild(flashlightSprite);
				sga.mPhysicsWorld.destroyBody(flashlightBody);
			}
			
			sga.mPhysicsWorld.destroyBody(getPlayerBody());
			sga.mGameScene.detachChild(glowSprite);
			sga.mGameScene.detachChild(this);
		}
	}
	
	public Body getFlashlightBody() {
		return flashlightBody;
	}
	
	public void setFlashlightBody(Body pFlashlightBody) {
		flashlightBody = pFlashlightBody;
	}
	
	public void setFlashlightJoint(Joint pFlashlightJoint) {
		flashlightJoint = pFlashlightJoint;
	}
	
	public void stopRotation() {
		playerBody.setAngularVelocity(0);
		flashlightBody.setAngularVelocity(0);
	}
	
	/**
	 * Adds pi when flip is set, then wraps the result into [0, 2pi). For example, -pi/2 flipped
	 * gives pi/2, and -pi/2 unflipped gives 3pi/2.
	 */
	public void setPlayerRotation(Float direction, boolean flip) {
		new_direction = direction.doubleValue();
		if (flip) {
			new_direction += Math.PI;
		}
		new_direction = new_direction % (2 * Math.PI);
		if (new_direction < 0) {
			new_direction += 2 * Math.PI;
		}
		mRotationDirection = new_direction;
	}
	
	@Override
	public void rotatePlayer() {
		// A dead player's flashlight body is gone, so it no longer turns.
		if (!isAlive) {
			return;
		}
		float direct = 0.0f;    // -1 = left, 0 = still, 1 = right
		// The body angle is wrapped the same way, so both angles share one range.
		current_direction = playerBody.getAngle() % (2 * Math.PI);
		
		if (current_direction < 0) {
			current_direction += 2 * Math.PI;
		}
		
		// The difference is kept in [0, 2pi). Up to pi the body turns with positive angular
		// velocity and above pi with negative, so it takes the shorter way. For example, target
		// 0.5 and current 6.0 give -5.5 + 2pi, about 0.78, a positive turn.
		direction_diff = mRotationDirection - current_direction;
		if (direction_diff < 0) {
			direction_diff += 2 * Math.PI;
		}

		// Turning stops within 0.1 rad of the target. A target directly opposite turns at +3 rad/s.
		if (direction_diff <= Math.PI && direction_diff > ANGULAR_TOLERANCE) {
			direct = 1.0f;
		} else if (direction_diff > Math.PI && direction_diff < 2 * Math.PI - ANGULAR_TOLERANCE) {
			direct = -1.0f;	
		}
		
		playerBody.setAngularVelocity(PLAYER_ANGULAR_VELOCITY * direct);
		flashlightBody.setAngularVelocity(PLAYER_ANGULAR_VELOCITY * direct);
	}
	
	public void setPlayerLocation(float xCenter, float yCenter){
		// Returns the previous target to the pool before taking a new one, so each player holds
		// only one pooled vector.
		Vector2Pool.recycle(mTargetLocation);
		mTargetLocation = Vector2Pool.obtain(xCenter, yCenter);
	}
	
	@Override
	public void movePlayer(float direction, float xCenter, float yCenter, float xVelocity, float yVelocity){
		super.movePlayer(direction, xCenter, yCenter, xVelocity, yVelocity);
		// Here the walk starts only when both velocities are nonzero and no animation is running,
		// so movement along a single axis does not start it.
		if (xVelocity != 0 && yVelocity != 0 && !isAnimationRunning()){
			long[] duration = { PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED };
			int[] frames = { tileIndex, tileIndex + 1, tileIndex + 2, tileIndex + 3, tileIndex + 4 };
			animate(duration, frames, true);
		}
	}
	
	/* Functions with body velocity */
	public void setPlayerVelocity(float xDirect, float yDirect) {
		Vector2 currentPosition = this.getPosition();
		// Positions are in physics units, and 1000 / 32 = 31.25 units is 1000 px at the 32 px per
		// unit used by getPixelPositionX. At x <= 0 a negative x push becomes 0, at x >= 31.25 a
		// positive one does, and y is handled the same way.
		final float wallBounds = 1000 / 32.0f;

		if (currentPosition.x <= 0) {
			if (xDirect < 0) {
				xDirect = 0;
			}
		} else if (currentPosition.x >= wallBounds) {
			if (xDirect > 0) {
				xDirect = 0;
			}
		}

		if (currentPosition.y <= 0) {
			if (yDirect < 0) {
				yDirect = 0;
			}
		} else if (currentPosition.y >= wallBounds) {
			if (yDirect > 0) {
				yDirect = 0;
			}
		}
		
		getPlayerBody().setLinearVelocity(xDirect * PLAYER_VELOCITY,
				PLAYER_VELOCITY * yDirect);

		// With no input the animation stops on the first walk frame. With input it starts the
		// five-frame loop at 200 ms per frame if none is running.
		if (xDirect == 0 && yDirect == 0) {
			if (isAnimationRunning()) {
				stopAnimation(tileIndex);
			}
		} else {
			if (!isAnimationRunning()) {
				long[] duration = { PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED, PLAYER_ANIMATION_SPEED };
				int[] frames = { tileIndex, tileIndex + 1, tileIndex + 2, tileIndex + 3, tileIndex + 4 };
				animate(duration, frames, true);
			}
		} 
	}
	
	public String getAndroidID(){
		return mAndroidID;
	}
	
	public boolean isInitialized(){
		return mInitialized;
	}
	
	public void setInitialized(){
		mInitialized = true;
	}
	
	public boolean canTakeDamage() {
		return canBeDamaged;
	}
	
	public float getPlayerDirection(){
		// Wraps the angle into [0, 2pi), so -1 becomes about 5.28.
		Double currentDirection = playerBody.getAngle() % (2 * Math.PI);
		if (currentDirection < 0) {
			currentDirection += 2 * Math.PI;
		}
		return currentDirection.floatValue();
	}
	
	public float getPixelPositionX(){
    	return this.getPosition().x * 32.0f;
    }
    
    public float getPixelPositionY(){
    	return this.getPosition().y * 32.0f;
    }

	@Override
	public void healed() {
	}

	@Override
	public void damaged() {
		// Only a player with health left becomes invulnerable. After 4 s the timer stops the
		// flashing, restores full alpha and sets canBeDamaged again on the update thread.
		if (mHealth > 0) {
			canBeDamaged = false;
			mPlayerManager.mGSM.mShadowGameActivity.mGameScene.registerUpdateHandler(new TimerHandler(INVINCIBLE_TIME_DELAY, false, new ITimerCallback() {
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					unregisterEntityModifier(flashingModifier);
					setAlpha(1);
					mPlayerManager.mGSM.mShadowGameActivity.runOnUpdateThread(setVulnerableRunnable);
				}
			}));
			registerEntityModifier(flashingModifier);
		}
	}
	
	@Override
	public void died() {
		Debug.d("DEATH", "Player is aware of death LIGHT PLAYER");
		mPlayerManager.mShadowGameActivity.mGameScene.detachChild(flashlightSprite);
		// stopRotation still uses flashlightBody, so it must run before that body is destroyed.
		// Zero velocity then also stops the walk animation.
		stopRotation();
		mPlayerManager.mShadowGameActivity.mPhysicsWorld.destroyBody(flashlightBody);
		setPlayerVelocity(0, 0);
	}
}
