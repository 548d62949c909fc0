package com.quavalix.shadows;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Description: Every player (such as dark_player and light_player) will
 * inherit this class (abstract class)
 *
 */

public abstract class Player extends AnimatedSprite {
	
	// ===========================================================
	// Constants
	// ===========================================================
	protected static final float LOCATION_TOLERANCE = .1f;
	/**
	 * Tolerances are in meters (pixels / 32) and are compared with the position errors in
	 * movePlayer.
	 */
	protected static final float MAX_LOCATION_TOLERANCE = 5.0f;
	protected static final float ANGULAR_TOLERANCE = 0.1f;
	protected static final float PLAYER_ANGULAR_VELOCITY = 3.0f;
	// ===========================================================
	// Fields
	// ===========================================================
	
	/**
	 * Define the physics body for the shadow player sprite
	 */
	protected Body playerBody;
	
	protected int mHealth;
	protected PlayerManager mPlayerManager;
	
	public boolean isAlive = true;
	public boolean statusDirtyBit = false;
	
	private float tmpMovementXMeterCenter;
	private float tmpMovementYMeterCenter;
	private Vector2 tmpCurrentVect;
	private float tmpMovementXError;
	private float tmpMovementYError;
	
	
	private double current_direction;
	private double new_direction;
	private float rotation_direct;
	private double direction_diff;
	
	protected Vector2 mTargetLocation;
	protected Double mRotationDirection = 0.0;
	// ===========================================================
	// Constructors
	// ===========================================================
	public Player(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager vbom, final PlayerManager pPlayerManager) {
		super(pX, pY, pTiledTextureRegion, vbom);
		
		// Pooled vector. destroy() returns it to the pool, so it must not be used afterwards or
		// recycled twice.
		this.mTargetLocation = Vector2Pool.obtain(pX, pY);
		this.mPlayerManager = pPlayerManager;
		
		this.setCurrentTileIndex(0);
		this.setCullingEnabled(true);
	}
	
	// ===========================================================
	// Getter & Setter
	// ===========================================================
	public void destroy(){
		Vector2Pool.recycle(this.mTargetLocation);
	}
	
	public Body getPlayerBody() {
		return playerBody;
	}

	public void setPlayerBody(Body playerBody) {
		this.playerBody = playerBody;
	}
	
	public void transform(float pX, float pY, float pAngle) {
		// Converts pixels to meters (32 px per meter); the angle is passed as-is.
		playerBody.setTransform(pX/32.0f, pY/32.0f, pAngle);
	}
	
	public void transform(Vector2 pVect, float pAngle) {
		// 0.03125 = 1/32, the same conversion. scl scales pVect in place, so the caller's vector
		// is changed.
		playerBody.setTransform(pVect.scl(0.03125f), pAngle);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public void movePlayer(float direction, float xCenter, float yCenter, float xVelocity, float yVelocity) {
		if(isAlive) {
			// Target center in meters, to match the body position returned by getPosition.
			tmpMovementXMeterCenter = xCenter / 32.0f;
			tmpMovementYMeterCenter = yCenter / 32.0f;
			
			tmpCurrentVect = getPosition();
			
			tmpMovementXError = tmpMovementXMeterCenter - tmpCurrentVect.x;
			tmpMovementYError = tmpMovementYMeterCenter - tmpCurrentVect.y;
			
			//rotating my player here
			this.setPlayerRotation(direction);
			
			// Three bands per axis. Within 0.1 m on both axes, copy the velocity. Beyond 5 m on
			// either axis, snap to the target, then copy the velocity. Otherwise add a correction
			// term.
			if (tmpMovementXError < LOCATION_TOLERANCE && tmpMovementXError > -LOCATION_TOLERANCE && tmpMovementYError < LOCATION_TOLERANCE && tmpMovementYError > -LOCATION_TOLERANCE) {
				//if current location is within 0.1m to target position
				//match speed with target player
				double speedresult = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
				Log.d("vlah","speed: "+speedresult);
				// Incoming velocities are in pixels per second; dividing by 32 gives meters per
				// second.
				playerBody.setLinearVelocity(xVelocity / 32.0f, yVelocity / 32.0f);
			} else if (tmpMovementXError > Player.MAX_LOCATION_TOLERANCE || tmpMovementXError < -Player.MAX_LOCATION_TOLERANCE || tmpMovementYError > Player.MAX_LOCATION_TOLERANCE || tmpMovementYError < -Player.MAX_LOCATION_TOLERANCE) {
				// if my current location is very very far away from target
				// --> do one more position matching
				this.transform(xCenter, yCenter, direction);
				
				//then match speed
				playerBody.setLinearVelocity(xVelocity / 32.0f, yVelocity / 32.0f);
			} else {
				//if current location is within 0.1m to Max Tolerance (5.0m)					
				float xAdjusted = xVelocity + (tmpMovementXError / 30)*1000;
				// Correction adds error/30*1000 px/s. Example: 1 m error and 100 px/s give 133.3
				// px/s, about 4.17 m/s.
				float yAdjusted = yVelocity + (tmpMovementYError / 30)*1000;
				playerBody.setLinearVelocity(xAdjusted / 32.0f, yAdjusted / 32.0f);
			}
		}
	}
	
	public void setPlayerRotation(Float direction){
		if(isAlive) {
			new_direction = direction.doubleValue();
			// Only stores the target; rotatePlayer does the turning.
			mRotationDirection = new_direction;
		}
	}
	

	public void rotatePlayer(){
		if(isAlive) {
			rotation_direct = 0;
			// Java % keeps the sign of the dividend, so negative angles are shifted into [0, 2π)
			// below.
			current_direction = playerBody.getAngle()%(2*Math.PI);
			//transform the current direction such that it represents a CCW angle from horizontal
			if(current_direction < 0) {
				current_direction += 2*Math.PI;
			}
			// Assumes mRotationDirection lies in [0, 2π); then one wrap puts the difference in [0,
			// 2π).
			direction_diff = mRotationDirection - current_direction;
			if(direction_diff < 0) {
				direction_diff += 2*Math.PI;
			}

			// (0.1, π] turns at +3 rad/s, and (π, 2π - 0.1) at -3 rad/s. Within 0.1 rad of 0
			// the body stops turning. Example: current 0.5, target 2.0 gives a difference of 1.5,
			// so it turns at +3.
			if(direction_diff<=Math.PI && direction_diff>(ANGULAR_TOLERANCE)) {
				rotation_direct = 1;
			}
			else if(direction_diff>Math.PI && direction_diff<(2*Math.PI-ANGULAR_TOLERANCE)) {
				rotation_direct = -1;
			}
			playerBody.setAngularVelocity(rotation_direct*PLAYER_ANGULAR_VELOCITY);
		}
	}
	
	public Vector2 getPosition() {
		return playerBody.getPosition();
	}

	public Vector2 getVelocity(){
		return playerBody.getLinearVelocity();
	}
	
	public void takeDamage(int damage) {
		// Health may go below zero. damaged() is called even on the hit that kills. The dirty bit
		// is set even for a player that is already dead.
		mHealth -= damage;

		this.damaged();
		if(mHealth <= 0){
			this.killPlayer();
		}
		
		this.statusDirtyBit = true;
	}
	public boolean isDirty(){
		return statusDirtyBit;
	}
	
	public void setDirty(boolean dirty) {
		statusDirtyBit = dirty;
	}
	
	public int getHealth(){
		return mHealth;
	}
	
	public void setHealth(int health){
		// No callback when health is unchanged, but health at or below zero still calls
		// killPlayer.
		if(this.mHealth < health){
			// Gaining Health
			this.healed();
		} else if (this.mHealth > health){
			// Losing health
			this.damaged();
		}
		this.mHealth = health;
		
		if(this.mHealth <= 0){
			this.killPlayer();
		}
	}
	
	public void killPlayer(){
		// The guard ensures died() runs once, however many times killPlayer is called.
		if(this.isAlive) {
			this.isAlive = false;
			this.died();
		}
	}

	public abstract void damaged();
	
	public abstract void died();
	
	public abstract void healed();

}
