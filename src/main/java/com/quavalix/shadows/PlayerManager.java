/*
 * Keeps track of every player in a match: the local main light player, teammate light players
 * keyed by device id, pooled enemy dark players keyed by dark id, and the lobby icons keyed by
 * device id. Network code feeds it with create, move, update and remove calls, and it answers with
 * damage, kill and status maps to send back. Removals are queued in lists and carried out by
 * runnables on the engine update thread, and the kill list is drained by
 * getKilledDarkPlayerUpdate. A physics contact listener turns body overlaps into damage. Per-frame
 * update handlers rotate players and apply flashlight damage.
 */
package com.quavalix.shadows;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.quavalix.entity.vector.EntityVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import nf.fr.eraasoft.pool.ObjectPool;
import nf.fr.eraasoft.pool.PoolException;
import nf.fr.eraasoft.pool.PoolSettings;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

public class PlayerManager {
	
	/**
	 * Seconds before the camera moves to a living teammate after the main player dies;
	 * TimerHandler counts in seconds.
	 */
	public static final int DEATH_CAMERA_TIME_DELAY = 5;
	GameStateManager mGSM;
	ShadowGameActivity mShadowGameActivity;
	MainLightPlayer mMainLightPlayer;
	public ObjectPool<DarkPlayer> DARK_PLAYER_POOL;

	/**
	 * Insertion-ordered, so loops over teammates (such as the alive-teammate search in
	 * notifyDeath) follow the order in which createPlayer added them.
	 */
	private LinkedHashMap<String, LightPlayer> mTeammateLightPlayerList = new LinkedHashMap<String, LightPlayer>();
	private HashMap<String, DarkPlayer> mEnemyDarkPlayerList = new HashMap<String, DarkPlayer>();
	/**
	 * Device ids waiting for removeLightPlayersRunnable; removePlayer fills it and the runnable
	 * empties it.
	 */
	private ArrayList<String> mRemoveLightPlayerList = new ArrayList<String>();
	/**
	 * Dark ids waiting for removal; the runnable reads it but does not empty it, so
	 * getKilledDarkPlayerUpdate also sees these ids and clears the list when it reports them.
	 */
	private ArrayList<String> mRemoveDarkPlayerList = new ArrayList<String>();
	private Runnable removeDarkPlayersRunnable;
	private Runnable removeLightPlayersRunnable;
	public boolean shouldRotateMainPlayer = false;
	private LinkedHashMap<String, ShadowClient> mClientList = new LinkedHashMap<String, ShadowClient>();
	
	/**
	 * Scratch fields reused by each iteration of updateDarkPlayers; they keep the last values
	 * after the loop ends.
	 */
	private String tmpUpdateDarkID;
	private DarkPlayer tmpUpdateDarkCurrentPlayer;
	private LinkedHashMap<String, Integer> tmpUpdateDarkCurrentStatus;
	/**
	 * Highest numeric dark id created through updateDarkPlayers; starting at -1 lets any
	 * non-negative id through the first time.
	 */
	private int newestDarkID = -1;

	public void initialize(GameStateManager gsm) {
		this.mGSM = gsm;
		this.mShadowGameActivity = mGSM.mShadowGameActivity;

		// Create a base dark player that the pool will use to create copies
		// of
		TiledTextureRegion playerTextureRegion = mShadowGameActivity.mDarkPlayerTextureRegion
				.deepCopy();
		TiledTextureRegion playerDamageRegion = mShadowGameActivity.mDarkPlayerDamageTextureRegion
				.deepCopy();
		
		// The pool makes its DarkPlayer objects from this DarkPlayerBase, which holds its own
		// copies of the dark texture regions. The pool is bounded by the min and max set below.
		PoolSettings<DarkPlayer> poolSettings = new PoolSettings<DarkPlayer>(
				new DarkPlayerBase(playerTextureRegion, playerDamageRegion,
						this,
						mShadowGameActivity.getVertexBufferObjectManager()));

		poolSettings.min(100).max(200);
		DARK_PLAYER_POOL = poolSettings.pool();

		// Runs on the update thread so destroy and map removal happen there rather than on the
		// caller's thread; an id whose player is already gone is skipped.
		removeLightPlayersRunnable = new Runnable() {
			@Override
			public void run() {
				for (String removeIndex : mRemoveLightPlayerList) {
					LightPlayer currentPlayer = mTeammateLightPlayerList
							.get(removeIndex);
					if (currentPlayer != null) {
						currentPlayer.destroy();
						mTeammateLightPlayerList.remove(removeIndex);
					}
				}
				mRemoveLightPlayerList.clear();
			}
		};

		removeDarkPlayersRunnable = new Runnable() {
			@Override
			public void run() {
				for (String removeIndex : mRemoveDarkPlayerList) {
					DarkPlayer currentPlayer = mEnemyDarkPlayerList
							.get(removeIndex);
					if (currentPlayer != null) {
						// The map entry is dropped and the object returned to the pool only if
						// detaching succeeded; otherwise the entry stays and a later run tries
						// again.
						if (mShadowGameActivity.darkPlayerSpriteGroup
								.detachChild(currentPlayer)) {
							mEnemyDarkPlayerList.remove(removeIndex);
							DARK_PLAYER_POOL.returnObj(currentPlayer);
						}
					}
				}
			}
		};
	}

	public void destroy() {

		Set<String> keys = mTeammateLightPlayerList.keySet();
		for (String key : keys) {
			LightPlayer lp = mTeammateLightPlayerList.get(key);
			lp.destroy();
		}

		keys = mEnemyDarkPlayerList.keySet();
		for (String key : keys) {
			DarkPlayer dp = mEnemyDarkPlayerList.get(key);
			dp.destroy();
		}
	}

	/**
	 * Registers the per-frame handlers and adds interpolation only for teammates already in the
	 * map, so createPlayer must run for each teammate before this.
	 */
	public void startManager() {
		setPlayerUpdateHandler();

		// add the teammates to interpolationEntities
		for (LightPlayer lp : mTeammateLightPlayerList.values()) {
			Network.addInterpolationEntity(lp.getAndroidID(), "light_player",
					0.3f, 0.3f);
		}
	}

	public void createPlayer(String androidID, float centerX, float centerY, int spriteNum) {
		// Setup Teammate Player
		TiledTextureRegion playerTextureRegion = mShadowGameActivity.mLightPlayerTextureRegion.deepCopy();
		ITextureRegion playerGlowRegion = mShadowGameActivity.mPlayerGlowTextureRegion.deepCopy();
		switch(spriteNum) {
		case 0:
			playerTextureRegion = mShadowGameActivity.mLightPlayerTextureRegion.deepCopy();
			break;
		}
		LightPlayer teammatePlayer = new LightPlayer(androidID, centerX, centerY,
				playerTextureRegion, playerGlowRegion, spriteNum, this,
				mShadowGameActivity.getVertexBufferObjectManager());
		// Square kinematic hitbox sized from the texture width: a 64-pixel-wide texture gives a 48
		// by 48 box.
		Body body = PhysicsFactory.createBoxBody(
				mShadowGameActivity.mPhysicsWorld,
				teammatePlayer,
				playerTextureRegion.getWidth() * 3 / 4,
				playerTextureRegion.getWidth() * 3 / 4,
				BodyDef.BodyType.KinematicBody,
				mShadowGameActivity.lightPlayerFixtureDef);

		teammatePlayer.setPlayerBody(body);
		teammatePlayer.setZIndex(DrawManager.Z_INDEX_PLAYERS);

		// Starts the flashlight centred horizontally on the player and three quarters of the
		// player's height further down.
		Sprite flashlightSprite = new Sprite(
				centerX
						+ (teammatePlayer.getWidthScaled() / 2 - mShadowGameActivity.mFlashLightTextureRegion
								.getWidth() / 2), centerY
						+ (teammatePlayer.getHeightScaled() * 3 / 4),
				mShadowGameActivity.mFlashLightTextureRegion.deepCopy(),
				mShadowGameActivity.getVertexBufferObjectManager());

		teammatePlayer.setFlashlightSprite(flashlightSprite);

		// Triangle in physics units with its tip at (0, -1.8) and its base at y = 2; the pooled
		// vectors are recycled once the body has been built from them.
		Vector2[] flashlightVectors = {
				Vector2Pool.obtain(0, -1.8f), Vector2Pool.obtain(1, 2),
				Vector2Pool.obtain(-1, 2) };

		Body flashlightBody = PhysicsFactory.createPolygonBody(
				mShadowGameActivity.mPhysicsWorld, flashlightSprite,
				flashlightVectors, BodyDef.BodyType.DynamicBody,
				mShadowGameActivity.flashlightFixtureDef);

		Vector2Pool.recycle(flashlightVectors[0]);
		Vector2Pool.recycle(flashlightVectors[1]);
		Vector2Pool.recycle(flashlightVectors[2]);

		teammatePlayer.setFlashlightBody(flashlightBody);
		mShadowGameActivity.mPhysicsWorld
				.registerPhysicsConnector(new PhysicsConnector(flashlightSprite,
						flashlightBody, true, true));

		// The teammate is stored before its connector and joint exist, so it is already in the map
		// when it is added to the scene below.
		mTeammateLightPlayerList.put(androidID, teammatePlayer);


		mShadowGameActivity.mPhysicsWorld
				.registerPhysicsConnector(new PhysicsConnector(teammatePlayer,
						body, true, true));

		// The joint is anchored at the player body's position, so the flashlight pivots around the
		// player; with no motor it turns freely, and collideConnected false stops the two bodies
		// from colliding with each other.
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.initialize(body, flashlightBody, body.getPosition());
		revoluteJointDef.enableMotor = false;
		revoluteJointDef.collideConnected = false;
		Joint revoluteJoint = mShadowGameActivity.mPhysicsWorld
				.createJoint(revoluteJointDef);
		teammatePlayer.setFlashlightJoint(revoluteJoint);

		mShadowGameActivity.mGameScene.attachChild(teammatePlayer);
		mShadowGameActivity.mGameScene.attachChild(flashlightSprite);
		mShadowGameActivity.mGameScene.registerTouchArea(teammatePlayer);
	}

	/**
	 * Removing the local device id ends the game if it is still connected. Any other id is only
	 * queued if it is a known teammate, and then its lobby icon and interpolation entry are
	 * removed before the deferred destroy is scheduled.
	 */
	public void removePlayer(String id) {

		boolean isValidRemoval = false;

		if (id.equals(Network.androidID)) {
			if (mGSM.isConnectedState())
				mGSM.disconnectedGame();
		} else {
			LightPlayer lp = mTeammateLightPlayerList.get(id);
			if (lp != null) {
				isValidRemoval = true;
				mRemoveLightPlayerList.add(id);
			}
			

			if (isValidRemoval) {
				ShadowClient sc = mClientList.get(id);
				if (sc != null) {
					mClientList.remove(id);
					sc.remove();
				}
				
				Network.removeInterpolationEntity(lp.getAndroidID(), "light_player");
				mShadowGameActivity.runOnUpdateThread(removeLightPlayersRunnable);
			}
		}
	}

	public void initializeMainPlayer(float center_x, float center_y, int spriteNum) {
		TiledTextureRegion playerTextureRegion = mShadowGameActivity.mLightPlayerTextureRegion.deepCopy();
		ITextureRegion playerGlowTextureRegion = mShadowGameActivity.mPlayerGlowTextureRegion.deepCopy();
		
		switch(spriteNum) {
		case 0:
			playerTextureRegion = mShadowGameActivity.mLightPlayerTextureRegion.deepCopy();
			break;
		}
		
		mMainLightPlayer = new MainLightPlayer(Network.androidID, center_x,
				center_y, playerTextureRegion, playerGlowTextureRegion, spriteNum, this,
				mShadowGameActivity.getVertexBufferObjectManager());
		
		// Same square hitbox as teammates; this body is what the contact listener tests for
		// touches from dark players.
		Body playerBody = PhysicsFactory.createBoxBody(
				mShadowGameActivity.mPhysicsWorld,
				mMainLightPlayer,
				playerTextureRegion.getWidth() * 3 / 4, playerTextureRegion.getWidth() * 3/4,
				BodyDef.BodyType.KinematicBody,
				mShadowGameActivity.lightPlayerFixtureDef);
		
		mMainLightPlayer.setPlayerBody(playerBody);
		mMainLightPlayer.setZIndex(DrawManager.Z_INDEX_PLAYERS);

		mShadowGameActivity.mPhysicsWorld
				.registerPhysicsConnector(new PhysicsConnector(mMainLightPlayer,
						playerBody, true, true) {
					// Calls super first so the sprite takes the body's new position before the
					// chase camera is refreshed, keeping the camera on the current frame.
					@Override
					public void onUpdate(float secondsElapsed) {
						super.onUpdate(secondsElapsed);
						mShadowGameActivity.mBoundChaseCamera.updateChaseEntity();
					}
				});

		Sprite flashlightSprite = new Sprite(
				center_x
						+ (mMainLightPlayer.getWidthScaled() / 2 - mShadowGameActivity.mFlashLightTextureRegion
								.getWidth() / 2), center_y
						+ (mMainLightPlayer.getHeightScaled() * 3 / 4),
				mShadowGameActivity.mFlashLightTextureRegion.deepCopy(),
				mShadowGameActivity.getVertexBufferObjectManager());

		mMainLightPlayer.setFlashlightSprite(flashlightSprite);

		Vector2[] flashlightVectors = {
				Vector2Pool.obtain(0, -1.8f), Vector2Pool.obtain(1, 2),
				Vector2Pool.obtain(-1, 2) };

		Body flashlightBody = PhysicsFactory.createPolygonBody(
				mShadowGameActivity.mPhysicsWorld, flashlightSprite,
				flashlightVectors, BodyDef.BodyType.DynamicBody,
				mShadowGameActivity.flashlightFixtureDef);

		Vector2Pool.recycle(flashlightVectors[0]);
		Vector2Pool.recycle(flashlightVectors[1]);
		Vector2Pool.recycle(flashlightVectors[2]);

		mMainLightPlayer.setFlashlightBody(flashlightBody);
		mShadowGameActivity.mPhysicsWorld
				.registerPhysicsConnector(new PhysicsConnector(flashlightSprite,
						flashlightBody, true, true));
		
		// Only one contact listener is set on the world, and it is set here, so
		// initializeMainPlayer must run before contacts between flashlights and dark players are
		// handled.
		mShadowGameActivity.mPhysicsWorld.setContactListener(new ContactListener() {
			
			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {}
			
			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {}
			
			// Undoes beginContact: the main flashlight clears the dark player's damage flag, and a
			// teammate flashlight stops the damage animation.
			@Override
			public void endContact(Contact contact) {
				
				// DarkPlayer
				Body bodyA = contact.getFixtureA().getBody();
				Body bodyB = contact.getFixtureB().getBody();
				DarkPlayer hitDarkPlayer = null;
				if (bodyA.equals(mMainLightPlayer.getFlashlightBody())) {
					hitDarkPlayer = getDarkPlayer(bodyB);
				} else if (bodyB.equals(mMainLightPlayer.getFlashlightBody())) {
					hitDarkPlayer = getDarkPlayer(bodyA);
				}

				if (hitDarkPlayer != null) {
					hitDarkPlayer.setDamage(false);
				}
				
				// Teammate
				
				Body teammateFlashlightBody = getTeammateFlashlightBody(bodyA);
				
				// If bodyA is not a teammate flashlight, bodyB is tested instead and bodyA is
				// treated as the possible dark player; the call below needs both to be found.
				if (teammateFlashlightBody == null) {
					// the teammate flashlight can potentially be bodyB
					teammateFlashlightBody = getTeammateFlashlightBody(bodyB);
					hitDarkPlayer = getDarkPlayer(bodyA);
				} else {
					hitDarkPlayer = getDarkPlayer(bodyB);
				}
				
				if (hitDarkPlayer != null && teammateFlashlightBody != null) {
					hitDarkPlayer.stopAnimateDamage();
				}
			}
			
			@Override
			public void beginContact(Contact contact) {
				//================HITBOXES==================
				Body bodyA = contact.getFixtureA().getBody();
				Body bodyB = contact.getFixtureB().getBody();

				// DARK PLAYER == LIGHT PLAYER
				DarkPlayer hitDarkPlayer = null;
				if (bodyA.equals(mMainLightPlayer.getPlayerBody())) {
					// the player/flashlight can potentially be bodyA
					hitDarkPlayer = getDarkPlayer(bodyB);
				} else if (bodyB.equals(mMainLightPlayer.getPlayerBody())) {
					hitDarkPlayer = getDarkPlayer(bodyA);
					
				}

				// canTakeDamage is checked when the contact starts, but takeDamage(1) runs later
				// on the update thread.
				if (hitDarkPlayer != null && mMainLightPlayer.canTakeDamage()) {
					mShadowGameActivity.runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mMainLightPlayer.takeDamage(1);
						}
					});
				}

				// LIGHT PLAYER's Flashlight == DARK PLAYER
				hitDarkPlayer = null;
				if (bodyA.equals(mMainLightPlayer.getFlashlightBody())) {
					hitDarkPlayer = getDarkPlayer(bodyB);
				} else if (bodyB.equals(mMainLightPlayer.getFlashlightBody())) {
					hitDarkPlayer = getDarkPlayer(bodyA);
				}

				// Only marks the dark player; the health loss is applied each frame by
				// updateDarkPlayerDamage while the flag stays set.
				if (hitDarkPlayer != null) {
					hitDarkPlayer.setDamage(true);
				}
				
				// Teammate
				
				Body teammateFlashlightBody = getTeammateFlashlightBody(bodyA);
				
				if (teammateFlashlightBody == null) {
					// the teammate flashlight can potentially be bodyB
					teammateFlashlightBody = getTeammateFlashlightBody(bodyB);
					hitDarkPlayer = getDarkPlayer(bodyA);
				} else {
					hitDarkPlayer = getDarkPlayer(bodyB);
				}

				if (hitDarkPlayer != null && teammateFlashlightBody != null) {					
					hitDarkPlayer.animateDamage();
				}

			}
		});

		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
		revoluteJointDef.initialize(playerBody, flashlightBody,
				playerBody.getPosition());
		revoluteJointDef.enableMotor = false;
		revoluteJointDef.collideConnected = false;
		Joint revoluteJoint = mShadowGameActivity.mPhysicsWorld
				.createJoint(revoluteJointDef);

		mMainLightPlayer.setFlashlightJoint(revoluteJoint);

		mShadowGameActivity.mGameScene.attachChild(mMainLightPlayer);
		mShadowGameActivity.mGameScene.attachChild(flashlightSprite);
	}

	/**
	 * Applies health from each server entry to the matching teammate. The local device's own entry
	 * is skipped, unknown ids are logged and skipped, and health is set only when both
	 * state_status and health are present.
	 */
	public void updateLightPlayers(
			ArrayList<LinkedHashMap> lightPlayerUpdateState) {
		// UPDATING OTHER PLAYERS
		
		if (lightPlayerUpdateState.size() == 0) {
			Debug.d("LIGHT PLAYERS", "LIGHT PLAYERS 0");
		}
		
		for (LinkedHashMap playerUpdateState : lightPlayerUpdateState) {
			String device_id = (String) playerUpdateState.get("device_id");
			if (!device_id.equals(Network.androidID)) {
				LightPlayer currentPlayer = mTeammateLightPlayerList
						.get(device_id);

				if (currentPlayer == null) {
					Debug.e("Player", "Main Player has been deleted.");
					continue;
				}

				LinkedHashMap<String, Integer> currentStatus = (LinkedHashMap<String, Integer>) playerUpdateState
						.get("state_status");
				if (currentStatus != null) {
					Integer currentHealth = currentStatus.get("health");
					if (currentHealth != null) {
						currentPlayer.setHealth(currentHealth);
					}
				}
			}

		}
	}

	public void moveLightPlayer(String device_id, float xPos, float yPos,
			float xVel, float yVel, float orien) {
		if (!device_id.equals(Network.androidID)) {
			LightPlayer currentPlayer = mTeammateLightPlayerList
					.get(device_id);
			if (currentPlayer == null) {
				Debug.e("Player", "Main Player has been deleted.");
			} else {
				currentPlayer.movePlayer(orien, xPos, yPos, xVel, yVel);
			}
		}
	}

	/**
	 * Reports the death at once, then schedules a one-shot timer; when it fires, the UI thread
	 * picks the last teammate in map order whose health is above zero and makes the camera follow
	 * it. If no teammate is alive, the camera stays where it is.
	 */
	public void notifyDeath() {
		mGSM.mainPlayerDied();

		mGSM.mShadowGameActivity.mGameScene
				.registerUpdateHandler(new TimerHandler(
						DEATH_CAMERA_TIME_DELAY, false, new ITimerCallback() {
							@Override
							public void onTimePassed(
									final TimerHandler pTimerHandler) {
								// Chase a teammate that is still alive
								mShadowGameActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Set<String> teammateIDList = mTeammateLightPlayerList.keySet();
										LightPlayer aliveTeammate = null;
										for (String id : teammateIDList) {
											if (mTeammateLightPlayerList.get(id).getHealth() > 0) {
												aliveTeammate = mTeammateLightPlayerList.get(id);
											}
										}
										
										if (aliveTeammate != null) {
											mShadowGameActivity.mBoundChaseCamera.setChaseEntity(aliveTeammate);
										}
									}
								});
							}
						}));
	}

	/**
	 * Called every frame by the handler from setPlayerUpdateHandler. Teammates and dark players
	 * always rotate, while the main player rotates only while shouldRotateMainPlayer is set.
	 */
	public void updatePlayersRotation() {
		if (shouldRotateMainPlayer) {
			mMainLightPlayer.rotatePlayer();
		}
		
		Set<String> playerKeys = mTeammateLightPlayerList.keySet();
		for (String key : playerKeys) {
			LightPlayer lp = mTeammateLightPlayerList.get(key);
			lp.rotatePlayer();
		}
		
		Set<String> darkPlayerKeys = mEnemyDarkPlayerList.keySet();
		for (String key : darkPlayerKeys) {
			DarkPlayer dp = mEnemyDarkPlayerList.get(key);
			dp.rotatePlayer();
		}

	}

	public void setPlayerUpdateHandler() {
		IUpdateHandler checkPlayerPositionHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				updatePlayersRotation();
			}

			@Override
			public void reset() {
			}
		};

		mShadowGameActivity.mGameScene
				.registerUpdateHandler(checkPlayerPositionHandler);

		IUpdateHandler checkDarkPlayerDamageHandler = new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				updateDarkPlayerDamage(pSecondsElapsed);
			}

			@Override
			public void reset() {
			}
		};

		mShadowGameActivity.mGameScene
				.registerUpdateHandler(checkDarkPlayerDamageHandler);
	}

	/**
	 * A PoolException is printed and swallowed, so the id is then missing from the map;
	 * updateDarkPlayers checks for this.
	 */
	public void createDarkPlayer(String darkID, float centerX, float centerY,
			int spawnID) {
		try {
			DarkPlayer enemyPlayer = DARK_PLAYER_POOL.getObj();
			enemyPlayer.setDarkID(darkID);
			
			enemyPlayer.setSpawnID(spawnID);

			mEnemyDarkPlayerList.put(darkID, enemyPlayer);
			mShadowGameActivity.darkPlayerSpriteGroup.attachChild(enemyPlayer);
			
			Network.addInterpolationEntity(darkID, "dark_player", 3.2f, 3.2f);
			
		} catch (PoolException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The interpolation entry is removed and the runnable scheduled even when the id is unknown;
	 * only known ids are queued.
	 */
	public void removeDarkPlayer(String darkID) {
		if (mEnemyDarkPlayerList.get(darkID) != null)
			mRemoveDarkPlayerList.add(darkID);
		
		Network.removeInterpolationEntity(darkID, "dark_player");

		mShadowGameActivity.runOnUpdateThread(removeDarkPlayersRunnable);
	}

	public void updateDarkPlayers(
			ArrayList<LinkedHashMap<String, Object>> darkPlayerUpdateList) {

		for (LinkedHashMap<String, Object> playerUpdateState : darkPlayerUpdateList) {
			tmpUpdateDarkID = (String) playerUpdateState.get("dark_player_id");
			
			tmpUpdateDarkCurrentPlayer = mEnemyDarkPlayerList.get(tmpUpdateDarkID);

			// Ids are compared as numbers so a player removed earlier is not brought back by a
			// late update. Example: with newestDarkID 5, id "3" missing from the map is skipped,
			// while "7" is created and newestDarkID becomes 7.
			if (tmpUpdateDarkCurrentPlayer == null) {
				if (Integer.valueOf(tmpUpdateDarkID) <= newestDarkID) {
					continue;
				}
				createDarkPlayer(tmpUpdateDarkID, 0, 0, 0);
				tmpUpdateDarkCurrentPlayer = mEnemyDarkPlayerList.get(tmpUpdateDarkID);
				// The pool had none to give; a later update tries this id again.
				if (tmpUpdateDarkCurrentPlayer == null) {
					continue;
				}
				newestDarkID = Integer.valueOf(tmpUpdateDarkID);
			}

			tmpUpdateDarkCurrentStatus = (LinkedHashMap<String, Integer>) playerUpdateState
					.get("state_status");
			if (tmpUpdateDarkCurrentStatus != null) {
				Integer currentHealth = tmpUpdateDarkCurrentStatus.get("health");
				tmpUpdateDarkCurrentPlayer.setHealth(currentHealth);
			}
		}
	}

	public void moveDarkPlayer(String id, float xPos, float yPos, float xVel,
			float yVel, float orien) {
		DarkPlayer currentPlayer = mEnemyDarkPlayerList.get(id);

		if (currentPlayer != null) {
			currentPlayer.movePlayer(orien, xPos, yPos, xVel, yVel);
		}
	}
	
	/**
	 * The four arrays are parallel by index, and orientation is taken from the x part of its
	 * vector. Entries with no position are skipped, and entries with no velocity are logged and
	 * not moved.
	 */
	public void moveAllDarkPlayers(String[] ids, EntityVector[] posVects, EntityVector[] velVects, EntityVector[] orienVects) {
		for (int i = 0; i < ids.length; i++) {
			if (posVects[i] == null) {
				continue;
			}
			
			if (velVects[i] != null) {
				moveDarkPlayer(ids[i], posVects[i].x, posVects[i].y, velVects[i].x, velVects[i].y, orienVects[i].x);
			} else {
				System.err.println("WTF NO VELOCITY!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			}
		}
	}

	/**
	 * Returns null for an unknown id, so callers must check before use.
	 */
	public Vector2 getDarkPlayerPosition(String id) {
		DarkPlayer currentPlayer = mEnemyDarkPlayerList.get(id);
		if (currentPlayer == null) {
			Debug.d("getDarkPlayerPosition null id: " + id);
			return null;
		} else {
			return currentPlayer.getPosition();
		}
	}

	public Vector2 getDarkPlayerVelocity(String id) {
		DarkPlayer currentPlayer = mEnemyDarkPlayerList.get(id);
		if (currentPlayer == null) {
			Debug.d("getDarkPlayerVelocity null id: " + id);
			return null;
		} else {
			return currentPlayer.getVelocity();
		}
	}

	/**
	 * Gathers the update map of each dark player flagged dirty; an empty list means none changed.
	 */
	public ArrayList<LinkedHashMap> getDamagedDarkPlayerUpdate() {
		ArrayList<LinkedHashMap> outputList = new ArrayList<LinkedHashMap>();

		Set<String> keySet = mEnemyDarkPlayerList.keySet();
		for (String id : keySet) {
			DarkPlayer dp = mEnemyDarkPlayerList.get(id);
			if (dp.isDirty()) {
				LinkedHashMap dpUpdate = dp.getUpdate();
				outputList.add(dpUpdate);
			}
		}
		return outputList;
	}

	/**
	 * Hands back a copy of the queued dark ids and empties the queue, so each id is reported only
	 * once, even if its removal runnable has not yet run.
	 */
	public ArrayList<String> getKilledDarkPlayerUpdate() {
		ArrayList<String> deadOutputList = new ArrayList<String>(
				mRemoveDarkPlayerList);
		mRemoveDarkPlayerList.clear();
		return deadOutputList;
	}

	/**
	 * Uses the frame time so damage from the main flashlight grows with how long the contact
	 * lasts.
	 */
	public void updateDarkPlayerDamage(float secondsDuration) {

		Set<String> keySet = mEnemyDarkPlayerList.keySet();
		for (String id : keySet) {
			DarkPlayer dp = mEnemyDarkPlayerList.get(id);
			if (dp.isBeingDamaged()) {
				dp.doDamage(secondsDuration);
			}
		}
	}

	/**
	 * Returns an empty map when the main player's state is unchanged, and only health otherwise.
	 */
	public LinkedHashMap<String, Integer> getPlayerStatusUpdate() {
		LinkedHashMap<String, Integer> statusUpdate = new LinkedHashMap<String, Integer>();
		if (mMainLightPlayer.isDirty()) {
			statusUpdate.put("health", mMainLightPlayer.getHealth());
		}
		return statusUpdate;
	}

	/**
	 * Linear scan over every dark player; called several times per contact, so its cost grows with
	 * the number of enemies.
	 */
	public DarkPlayer getDarkPlayer(Body body) {
		DarkPlayer dp;
		Set<String> keySet = mEnemyDarkPlayerList.keySet();
		for (String id : keySet) {
			dp = mEnemyDarkPlayerList.get(id);
			if (dp.getPlayerBody().equals(body)) {
				return dp;
			}
		}
		return null;
	}
	
	public LightPlayer getMainLightPlayer() {
		return mMainLightPlayer;
	}
	
	/**
	 * Returns the same body it was given when it belongs to a teammate's flashlight, and null
	 * otherwise, so callers use it only as a match test.
	 */
	public Body getTeammateFlashlightBody(Body body) {
		Set<String> keySet = mTeammateLightPlayerList.keySet();
		for (String id : keySet) {
			LightPlayer lp = mTeammateLightPlayerList.get(id);
			if (lp.getFlashlightBody().equals(body)) {
				return body;
			}
		}
		return null;
	}

	/**
	 * Places clients left to right in list order. Example: client index 2 whose width is 64 goes
	 * to x = 150 + 2 × 164 = 478. A new client takes its index for both its sprite number and its
	 * letter, so index 1 becomes "Player B".
	 */
	public void updateLobby(LinkedHashMap lobby_state) {
		ArrayList<LinkedHashMap> clientList = (ArrayList<LinkedHashMap>) lobby_state
				.get("clients");
		if (clientList != null) {
			int counter = 0;
			for (LinkedHashMap clientUpdate : clientList) {
				String device_id = (String) clientUpdate.get("device_id");
				Boolean ready = (Boolean) clientUpdate.get("ready");
				LinkedHashMap options = (LinkedHashMap) clientUpdate
						.get("options");

				ShadowClient currentClient = mClientList.get(device_id);
				if (currentClient == null) {
					int spriteNum = counter;
					char letter = (char) (counter + 'A');
					currentClient = new ShadowClient(spriteNum, letter);
					mClientList.put(device_id, currentClient);
				}
				currentClient.display(
						150 + (counter * (100 + currentClient.getWidth())),
						150);
				counter++;
			}
		}
	}

	/**
	 * Hides and removes each icon, but the entries stay in mClientList, so a later updateLobby
	 * shows the same objects again instead of making new ones.
	 */
	public void clearLobby() {
		for (ShadowClient currentClient : mClientList.values()) {
			currentClient.remove();
		}
	}

	public class ShadowClient {
		AnimatedSprite icon = new AnimatedSprite(0, 0,
				mShadowGameActivity.mLightPlayerTextureRegion,
				mShadowGameActivity.getVertexBufferObjectManager());
		Text playerNameText;

		public ShadowClient(int spriteNum, char letter) {
			icon.setVisible(false);

			this.playerNameText = new Text(0, 0, mShadowGameActivity.mAnnieFont,
					"Player " + letter,
					mShadowGameActivity.getVertexBufferObjectManager());
			playerNameText.setVisible(false);

			int tileIndex = 0;
			// Sprite number 1 shows tile 6; 0 and any other number show tile 0.
			switch (spriteNum) {
			case 0:
				tileIndex = 0;
				break;
			case 1:
				tileIndex = 6;
				break;
			}
			icon.setCurrentTileIndex(tileIndex);
			mShadowGameActivity.addLobbyPlayer(this);
		}

		public void display(float x, float y) {
			icon.setPosition(x, y);
			// Centres the name under the icon, 40 pixels below its bottom edge.
			playerNameText
					.setPosition(x - playerNameText.getWidthScaled() / 2
							+ icon.getWidthScaled() / 2,
							icon.getHeightScaled() + y + 40);

			icon.setVisible(true);
			playerNameText.setVisible(true);
		}

		/**
		 * The wider of icon and name, so updateLobby spaces the slots enough to keep long names
		 * from overlapping.
		 */
		public float getWidth() {
			return Math.max(playerNameText.getWidthScaled(),
					icon.getWidthScaled());
		}

		public void remove() {
			icon.setVisible(false);
			playerNameText.setVisible(false);
			mShadowGameActivity.removeLobbyPlayer(this);
		}
	}
}
