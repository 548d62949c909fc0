/*
 * Builds the state snapshot the network layer sends for the local player. It holds a movement map
 * from the main light player plus status, damaged and killed dark player updates taken from the
 * player manager. Lobby readiness is the manager's lobbyState flag.
 */
package com.quavalix.shadows;

import com.quavalix.network.GameStateCommand;

import java.util.LinkedHashMap;

import org.andengine.util.debug.Debug;

public class ShadowGameStateCommand implements GameStateCommand {
    LightPlayer lp;
    GameStateManager mGameStateManager;

    public ShadowGameStateCommand(GameStateManager pGameStateManager) {
        mGameStateManager = pGameStateManager;
    }

    @Override
    public LinkedHashMap getCurrentState() {
    	// The lp field is overwritten on every call, so it always refers to the player read most
    	// recently.
    	lp = mGameStateManager.mPlayerManager.getMainLightPlayer();
    	// A zero pixel coordinate is only logged, and the value is still sent.
    	if(lp.getPixelPositionX() == 0)
    		Debug.v("POSISION", "X IS 0");
    	
    	if(lp.getPixelPositionY() == 0)
    		Debug.v("POSISION", "Y IS 0");
    	
        LinkedHashMap movementMap = new LinkedHashMap<String, Float>();
        movementMap.put("orientation", lp.getPlayerDirection());
        movementMap.put("center_x", lp.getPixelPositionX());
        movementMap.put("center_y", lp.getPixelPositionY());
        // Velocity components are multiplied by 32 before sending; a velocity x of 0.5 goes out as
        // 16.
        movementMap.put("x_vel", lp.getVelocity().x * 32);
        movementMap.put("y_vel", lp.getVelocity().y * 32);

        LinkedHashMap update_state = new LinkedHashMap<String, Object>();
        update_state.put("movement", movementMap);
        update_state.put("player_status", mGameStateManager.mPlayerManager.getPlayerStatusUpdate());
        update_state.put("dark_players", mGameStateManager.mPlayerManager.getDamagedDarkPlayerUpdate());
        update_state.put("dead_dark_players", mGameStateManager.mPlayerManager.getKilledDarkPlayerUpdate());
        return update_state;
    }
    
    @Override
    public LinkedHashMap getCurrentLobbyState() {
        // No lobby state is supplied and null is always returned.
        return null;
    }
    
    @Override
    public boolean isLobbyReady() {
        return mGameStateManager.lobbyState;
    }
}
