/*
 * Runs one game session through its phases, which are held in currentState: connecting over
 * Network, the lobby, a timed countdown, the running game, and the stopped or ended state. Public
 * entry points such as onLoadReady, initializeGame, startCountdown, updateState and endGame each
 * move the state and forward the work to the PlayerManager or the activity. Server snapshots
 * arrive as nested maps keyed by strings. They are applied on the update thread through
 * runOnUpdateThread, so player and scene changes happen there. The main player's health is
 * mirrored on the HUD as a row of heart sprites, which createHearts builds and loseHeart removes
 * one at a time.
 */
package com.quavalix.shadows;

import android.opengl.GLES10;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl;
import org.andengine.engine.camera.hud.controls.AnalogOnScreenControl.IAnalogOnScreenControlListener;
import org.andengine.engine.camera.hud.controls.BaseOnScreenControl;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.util.debug.Debug;

public class GameStateManager {
	/**
	 * isConnectedState treats RUNNING, LOBBY and COUNTDOWN as live, and endGame returns early when
	 * it finds STOPPED.
	 */
	enum GameState {NOT_RUNNING, RUNNING, PAUSED, STOPPED, LOBBY, COUNTDOWN, ENDED};
	public ShadowGameActivity mShadowGameActivity;

	public GameState currentState = GameState.NOT_RUNNING;
	public boolean lobbyState = true;
	public PlayerManager mPlayerManager;
	public AnalogOnScreenControl mMovementOnScreenControl;
	public AnalogOnScreenControl mFlashlightOnScreenControl;
	
	private ArrayList<AnimatedSprite> mHeartSpriteList = new ArrayList<AnimatedSprite>();
	
	/**
	 * These hold the latest lists passed to updateState, so the posted runnable reads them when it
	 * runs rather than when it was posted.
	 */
	private ArrayList<LinkedHashMap<String, Object>> darkPlayerUpdateList;
	private ArrayList<LinkedHashMap> lightPlayerUpdateList;
	
	/**
	 * These are nanoTime stamps of the last two update runnables; a lastUpdateTime of 0 means no
	 * update has run yet.
	 */
	public long currentUpdateTime;
	public long lastUpdateTime;
	
	public GameStateManager(ShadowGameActivity pShadowGameActivity){
		mShadowGameActivity = pShadowGameActivity;
		mPlayerManager = new PlayerManager(); 
		
		// Pre-fills the Vector2Pool with 120 vectors, so later obtain calls, such as the one in
		// LightPlayer.setPlayerLocation, reuse pooled objects.
		Vector2Pool.batchAllocatePoolItems(120);
	}
	
	public void connect(){
		// Network.connect gets this manager and two flags; only the third flag differs, and it is
		// true in solo mode.
		if(mShadowGameActivity.mMode == ShadowGameActivity.MODE_SOLO){
			Network.connect(this, false, true);
		} else {
			Network.connect(this, false, false);
		}
	}
	
	public void connectionFailed(){
		// Acts only while the activity is running. The toast is posted to the UI thread because a
		// Toast must be shown from there, and finish is called right after posting it.
		if(mShadowGameActivity != null && mShadowGameActivity.isGameRunning()){
			mShadowGameActivity.runOnUiThread(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                Toast.makeText(mShadowGameActivity, "Connection Failed. Please Try Again.", Toast.LENGTH_SHORT).show();
	            }
	        });
			
			mShadowGameActivity.finish();
		}
	}
	
	public void onLoadReady(){
		// LOBBY is set before the PlayerManager is initialized, so isConnectedState is already
		// true when the first lobby or state update arrives.
		currentState = GameState.LOBBY;
		mPlayerManager.initialize(this);
	}
	
	/**
	 * Each entry of state_light_players must carry device_id, state_location with orientation,
	 * center_x and center_y, state_status with health, and state_sprite; otherwise the casts or
	 * the unboxing throw. The entry whose device_id equals Network.androidID becomes the main
	 * player, and every other entry becomes a remote player.
	 */
	public void initializeGame(LinkedHashMap initial_state){
			//create players
		ArrayList<LinkedHashMap> playerList =  (ArrayList<LinkedHashMap>) initial_state.get("state_light_players");
		for(LinkedHashMap player:playerList){
			String device_id = (String) player.get("device_id");
			LinkedHashMap<String, Number> currentMovement = ((LinkedHashMap<String,Number>) player.get("state_location"));
			LinkedHashMap<String, Number> currentStatus = ((LinkedHashMap<String, Number>) player.get("state_status"));
			// Values are read through Number, so both integer and floating-point encodings are
			// accepted.
			Integer sprite= ((Number) player.get("state_sprite")).intValue();
			Float orientation = currentMovement.get("orientation").floatValue();
			Float center_x = currentMovement.get("center_x").floatValue();
			Float center_y = currentMovement.get("center_y").floatValue();
			Integer health = currentStatus.get("health").intValue();
			
			if (device_id.equals(Network.androidID)){
				//Main Player
				initializeMainPlayer(center_x, center_y, sprite);
			} else {
				createPlayer(device_id, center_x, center_y, sprite);
			}
		}
	}
	
	public void connectedToWaitingGame() {
		mShadowGameActivity.showWaitingText();
	}
	
	public void createPlayer(String androidID, float centerX, float centerY, int spriteNum){
		mPlayerManager.createPlayer(androidID, centerX, centerY, spriteNum);
	}
	
	public void removePlayer(String id){
		mPlayerManager.removePlayer(id);
	}
	
	/**
	 * Hearts are built only after the main player exists, because createHearts reads its health.
	 */
	public void initializeMainPlayer(float center_x, float center_y, int spriteNum){
		mPlayerManager.initializeMainPlayer(center_x, center_y, spriteNum);
		createHearts();
	}
	
	public void createController(){
		// The movement stick sits 30 px from the left and 10 px above the bottom edge.
		// getMainLightPlayer is read on each stick change, so the main player has to exist by
		// then. The velocity itself is set on the update thread.
		mMovementOnScreenControl = new AnalogOnScreenControl(30, ShadowGameActivity.CAMERA_HEIGHT - mShadowGameActivity.mOnScreenControlBaseTextureRegion.getHeight() - 10, mShadowGameActivity.mBoundChaseCamera, mShadowGameActivity.mOnScreenControlBaseTextureRegion, mShadowGameActivity.mOnScreenControlKnobTextureRegion, 0.1f, mShadowGameActivity.getVertexBufferObjectManager(), new IAnalogOnScreenControlListener() {
			
			@Override
			public void onControlChange(final BaseOnScreenControl pBaseOnScreenControl, final float pValueX,
					final float pValueY) {

				final LightPlayer lp = mPlayerManager.getMainLightPlayer();
				
				mShadowGameActivity.runOnUpdateThread(new Runnable(){
		              @Override
		              public void run(){
		            	  lp.setPlayerVelocity(pValueX, pValueY);
		            	  if(pValueY != 0){
		            	  }
		              }
		        });
			}
	
			@Override
			public void onControlClick(final AnalogOnScreenControl pAnalogOnScreenControl) {
				
			}
		});
		
		// Both sticks get the same styling: alpha blending at 70% opacity, and a 1.25 scale about
		// (0, 128) for the base. refreshControlKnobPosition re-places the knob after the scaling.
		mMovementOnScreenControl.getControlBase().setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		mMovementOnScreenControl.getControlBase().setAlpha(0.7f);
		mMovementOnScreenControl.getControlBase().setScaleCenter(0, 128);
		mMovementOnScreenControl.getControlBase().setScale(1.25f);
		mMovementOnScreenControl.getControlKnob().setScale(1.25f);
		mMovementOnScreenControl.refreshControlKnobPosition();

		// The flashlight stick sits at the bottom right and uses deep copies of both texture
		// regions, so its base and knob have region objects separate from the movement stick's.
		mFlashlightOnScreenControl = new AnalogOnScreenControl(ShadowGameActivity.CAMERA_WIDTH - mShadowGameActivity.mOnScreenControlBaseTextureRegion.getWidth() - 40, ShadowGameActivity.CAMERA_HEIGHT - mShadowGameActivity.mOnScreenControlBaseTextureRegion.getHeight() - 20, mShadowGameActivity.mBoundChaseCamera, mShadowGameActivity.mOnScreenControlBaseTextureRegion.deepCopy(), mShadowGameActivity.mOnScreenControlKnobTextureRegion.deepCopy(), 0.1f, mShadowGameActivity.getVertexBufferObjectManager(), new IAnalogOnScreenControlListener() {

			@Override
			public void onControlChange(
					BaseOnScreenControl pBaseOnScreenControl,
					final float pValueX, final float pValueY) {

				final LightPlayer lp = mPlayerManager.getMainLightPlayer();
				
				// A centred knob stops the turning and clears shouldRotateMainPlayer. Otherwise
				// the target is atan2(x, -y), which setPlayerRotation then flips by pi. Example:
				// pushing straight up gives (0, -1), so atan2(0, 1) is 0, which becomes pi after
				// the flip.
				if (pValueX == 0 && pValueY == 0) {
					lp.stopRotation();
					mPlayerManager.shouldRotateMainPlayer = false;
				} else {
					lp.setPlayerRotation((float) Math.atan2(pValueX, -pValueY), true);
					mPlayerManager.shouldRotateMainPlayer = true;
				}
			}

			@Override
			public void onControlClick(
					AnalogOnScreenControl pAnalogOnScreenControl) {
			}
		});
		
		mFlashlightOnScreenControl.getControlBase().setBlendFunction(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		mFlashlightOnScreenControl.getControlBase().setAlpha(0.7f);
		mFlashlightOnScreenControl.getControlBase().setScaleCenter(0, 128);
		mFlashlightOnScreenControl.getControlBase().setScale(1.25f);
		mFlashlightOnScreenControl.getControlKnob().setScale(1.25f);
		mFlashlightOnScreenControl.refreshControlKnobPosition();
	}
	
	/**
	 * Draws one heart per point of health, left to right at y 10. With health 3 and a heart width
	 * w, the hearts sit at x 0, w and 2w, and each gets its own deep copy of the tiled region.
	 */
	public void createHearts(){
		int lives = mPlayerManager.getMainLightPlayer().getHealth();
		
		for(int i = 0 ; i < lives ; i++){
			
			AnimatedSprite heart = new AnimatedSprite(i * mShadowGameActivity.mHeartsTiledTextureRegion.getWidth(), 10, mShadowGameActivity.mHeartsTiledTextureRegion.deepCopy(), mShadowGameActivity.getVertexBufferObjectManager());
			mHeartSpriteList.add(heart);
			mShadowGameActivity.mHUD.attachChild(heart);
		}
	}
	
	//called to make the heart lose health
	public void loseHeart(){
		// Does nothing on an empty list. Otherwise the rightmost heart plays eight 100 ms frames
		// once and is detached from the HUD on the update thread when its animation finishes.
		if(mHeartSpriteList != null && !mHeartSpriteList.isEmpty()){
			int last = mHeartSpriteList.size() - 1;
			final AnimatedSprite pAnimatedSprite = mHeartSpriteList.get(last); 
			
			pAnimatedSprite.animate(new long[]{100, 100, 100, 100, 100, 100, 100, 100}, new int[]{0, 3, 4, 8, 9, 10, 11, 12}, false,
					new IAnimationListener() {
						@Override
						public void onAnimationStarted(
								AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {
							
						}

						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite,
								int pOldFrameIndex, int pNewFrameIndex) {
							
						}

						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {
						
						}

						@Override
						public void onAnimationFinished(
								final AnimatedSprite pAnimatedSprite) {

							mShadowGameActivity.runOnUpdateThread(new Runnable(){
					              @Override
					              public void run(){
					            	  mShadowGameActivity.mHUD.detachChild(pAnimatedSprite);
					              }
					        });
						}
					});
			
			// The heart leaves the list at once, so a second hit during the 800 ms animation
			// targets the next heart.
			mHeartSpriteList.remove(last);
		}
	}
	
	public boolean isGameActive(){
		return mShadowGameActivity != null && mShadowGameActivity.hasWindowFocus() && !mShadowGameActivity.isFinishing();
	}
	
	public boolean isStopped(){
		return currentState == GameState.STOPPED;
	}
	
	/**
	 * countdown is in milliseconds: the timer fires after countdown / 1000 seconds (3000 gives 3
	 * s) and then posts startGame to the update thread. Interpolation is initialized here and
	 * started in startGame.
	 */
	public void startCountdown(Float countdown) {
		currentState = GameState.COUNTDOWN;
		mShadowGameActivity.showCountdownSequence(countdown);
		final Runnable gameStartRunnable = new Runnable() {
			public void run() {
				startGame();
			}
		};
		TimerHandler gameStartTimerHandler = new TimerHandler(countdown / 1000.0f, false, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				mShadowGameActivity.runOnUpdateThread(gameStartRunnable);
			}
		});
		
		mShadowGameActivity.registerCountdown(gameStartTimerHandler);
		Network.initializeInterpolation(this);
	}

	/**
	 * RUNNING is set first, so connected-state checks pass. Then the game scene is shown, network
	 * updates and the player manager start, and interpolation is stepped once per frame of the
	 * game scene.
	 */
	public void startGame(){
		currentState = GameState.RUNNING;
		mShadowGameActivity.startGameScene();
		Network.mNetworkManager.startUpdates();
		mPlayerManager.startManager();
		Network.startInterpolation();
		mShadowGameActivity.mGameScene.registerUpdateHandler(new IUpdateHandler() {
            @Override
            public void onUpdate(float pSecondsElapsed) {
                Network.stepInterpolation();
            }

            @Override
            public void reset() {
            }
        });
	}
	
	/**
	 * With shouldDestroy set, the players are destroyed first; in every case interpolation is
	 * stopped and the network disconnected afterwards.
	 */
	public void onStop(boolean shouldDeleteUser, boolean shouldDestroy) {
		Debug.d("Stop", "Game stopped");
		currentState = GameState.STOPPED;
		
		if (shouldDestroy) {
			mPlayerManager.destroy();
		}
		
		Network.stopInterpolation();
		Network.mNetworkManager.disconnect();
	}
	
	public void endGame(LinkedHashMap gameStats, boolean disconnect) {
		Debug.d("Game", "Game has ended");
		// If onStop already ran on its own, the state is STOPPED and this returns at once.
		// Otherwise onStop runs here, setting STOPPED briefly, and the state then becomes ENDED.
		if (currentState == GameState.STOPPED) {
			return;
		} else if (disconnect) {
			onStop(true, false);
		} else {
			onStop(false, false);
		}
		
		// Both totals stay 0 when gameStats is null, as on a disconnect. Otherwise totalKills and
		// totalTime must be present as numbers.
		Integer totalKills = 0;
		Integer totalTime = 0;
		
		if (gameStats != null) {
			totalKills = ((Number) gameStats.get("totalKills")).intValue();
			totalTime = ((Number) gameStats.get("totalTime")).intValue();
		}
		
		currentState = GameState.ENDED;
		mShadowGameActivity.switchEndGameScene(totalKills, totalTime);
		// This runs with currentState set to ENDED, so LightPlayer.destroy skips its scene and
		// physics cleanup and only calls Player.destroy.
		mPlayerManager.destroy();
	}
	
	public boolean isConnectedState() {
		return (currentState == GameState.RUNNING || currentState == GameState.LOBBY || currentState == GameState.COUNTDOWN);
	}
	
	public void disconnectedGame() {
		// No stats are passed, so the end screen shows 0 kills and 0 time.
		endGame(null, true);
		Debug.d("DISCONNECTED", "GAME DISCONNECTED");
	}
	
	public void mainPlayerDied(){
		Debug.d("DEATH", "GSM MAIN PLAYER DEAD");
		
		// The HUD child scene is cleared only while the game is RUNNING.
		if (currentState == GameState.RUNNING) {
			mShadowGameActivity.mHUD.clearChildScene();
		}
	}
	
	public void updateState(LinkedHashMap<String, ArrayList> updateState, long time_delta){
		// Updates are ignored outside a connected state. The runnable checks the state again
		// because the game may stop between posting and running. Dark players are then updated
		// before light players.
		if (isConnectedState()) {
			darkPlayerUpdateList = updateState.get("state_dark_players");
			lightPlayerUpdateList = updateState.get("state_light_players");
			mShadowGameActivity.runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					if (isConnectedState()) {
						currentUpdateTime = System.nanoTime();
						// On the first run lastUpdateTime is 0, so the logged gap is 0.
						if(lastUpdateTime == 0){
							lastUpdateTime = currentUpdateTime;
						}
						System.out.println("UPDATE state runnable: " + (currentUpdateTime - lastUpdateTime)/1000);
			            lastUpdateTime = currentUpdateTime;
						Debug.d("Update", "Updating bridge runnable");
						//Perform Dark Player Update
		    			mPlayerManager.updateDarkPlayers(darkPlayerUpdateList);
		    			//Perform Light Player Update
		    			mPlayerManager.updateLightPlayers(lightPlayerUpdateList);
					}
				}
	    	});
		}
	}
	
	public void updateLobbyState(LinkedHashMap lobby_state){
		//used after receiving an update to the lobby state
		mPlayerManager.updateLobby(lobby_state);
	}
}
