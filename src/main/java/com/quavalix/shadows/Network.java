/*
 * Holds one network manager and one interpolation manager in static fields shared by every caller.
 * initializeNetwork must run first, and MenuActivity calls it at startup. connect and
 * initializeInterpolation then attach callbacks bound to a GameStateManager. The remaining methods
 * only forward calls, so each throws NullPointerException if its setup call has not run.
 */
package com.quavalix.shadows;

import com.quavalix.entity.InterpolationManager;
import com.quavalix.network.NetworkManager;

public class Network {

	protected static NetworkManager mNetworkManager;
	protected static InterpolationManager mInterpolationManager;
	protected static String androidID;
	
	public static void initializeNetwork(String pAndroidID) {
		androidID = pAndroidID;
		
		// The null check keeps repeat calls from replacing the manager. Only androidID changes on
		// later calls; the manager keeps the ID from the first call.
		if(mNetworkManager == null) {
			mNetworkManager = new NetworkManager("00000000-0000-0000-0000-000000000000", pAndroidID, true, false);
			mNetworkManager.setLogLevel(false);
		}
		
	}
	
	/**
	 * The command and event callbacks, both tied to pGSM, are set before connecting, so events
	 * from this connection reach that game state manager.
	 */
	public static void connect(GameStateManager pGSM, boolean aiMode, boolean soloMode) {
		ShadowGameStateCommand sgsc
			= new ShadowGameStateCommand(pGSM);
		ShadowGameNetworkCallback sgnc
			= new ShadowGameNetworkCallback(pGSM);
		
		mNetworkManager.setGameStateCommand(sgsc);
		mNetworkManager.setGameEventCallback(sgnc);
		mNetworkManager.connect(aiMode, soloMode);
	}
	
	/**
	 * Needs initializeNetwork to have run first. Uses a window of 2 with cubic interpolation,
	 * position plus velocity for movement, orientation only for rotation, and velocity updated
	 * every step.
	 */
	public static void initializeInterpolation(GameStateManager pGSM) {
		int interpolation_window = 2;
		
		mInterpolationManager = mNetworkManager
				.createInterpolationManager(
						interpolation_window,
						InterpolationManager.INTERP_METHOD.CUBIC,
						InterpolationManager.MOVE_METHOD.POSITION_AND_VELOCITY,
						InterpolationManager.ORIEN_METHOD.ORIENTATION_ONLY,
						InterpolationManager.VELOCITY_CYCLE.EVERY_STEP
						);

				
		ShadowGameInterpolationCallback sgicallback
					= new ShadowGameInterpolationCallback(pGSM);
		ShadowGameInterpolationCommand sgicommand
					= new ShadowGameInterpolationCommand(pGSM);
				
		mInterpolationManager.setInterpolationEntityCallback(sgicallback);
		mInterpolationManager.setInterpolationEntityCommand(sgicommand);
				
		mInterpolationManager.addTag("dark_player");
		mInterpolationManager.addTag("light_player");
	}
	
	public static void startInterpolation() {
		mNetworkManager.startInterpolation();
	}
	
	public static void stopInterpolation() {
		mNetworkManager.stopInterpolation();
	}
	
	public static void stepInterpolation() {
		mInterpolationManager.step();
	}
	
	/**
	 * Every entity gets the same fixed 0.2f third argument; only the error values vary per call.
	 */
	public static void addInterpolationEntity(String uuid, String tag, Float xErr, Float yErr) {
		mInterpolationManager.addEntity(
				uuid,
				tag,
				0.2f,
				xErr,
				yErr);
	}
	
	public static void removeInterpolationEntity(String uuid, String tag) {
		mInterpolationManager.removeEntity(uuid, tag);
	}
	
}
