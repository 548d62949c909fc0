/*
 * Relays network game events to the GameStateManager. Countdown and game initialization pass
 * through only while the game is active. Removal, state updates, lobby updates and connection
 * changes are forwarded unconditionally, some after a debug log line.
 */
package com.quavalix.shadows;

import com.quavalix.network.GameEventCallback;

import java.util.LinkedHashMap;

import org.andengine.util.debug.Debug;

public class ShadowGameNetworkCallback implements GameEventCallback {

    public GameStateManager mGSM;
    ShadowGameNetworkCallback(GameStateManager pGSM){
        mGSM = pGSM;
    }

   @Override
   public void startCountdown(Float milli) {
       if(mGSM.isGameActive())
           mGSM.startCountdown(milli);
   }
   
   @Override
   public void initializeGame(LinkedHashMap initial_state) {
       if(mGSM.isGameActive())
           mGSM.initializeGame(initial_state);
   }

   @Override
   public void removePlayer(String player_id)
   {
       mGSM.removePlayer(player_id);
   }

   @Override
   public void updateState(LinkedHashMap state, long time_delta) {
       mGSM.updateState(state, time_delta);
   }
   
   @Override
   public void connectedToWaitingGame() {
       Debug.d("~ Connected to Waiting Game ~");
       mGSM.connectedToWaitingGame();
   }
   
   @Override
   public void connectionFailed(String message) {
       Debug.d("~ Connection Failed ~");
       // The failure message is logged nowhere and not passed on.
       mGSM.connectionFailed();
   }
   
   @Override
   public void disconnectedGame() {
       mGSM.disconnectedGame();
   }

   @Override
   public void endGame(LinkedHashMap end_stats) {
       // The boolean passed to endGame is false only when the game is both active and connected,
       // and true in every other case.
       if(mGSM.isGameActive() && mGSM.isConnectedState())
           mGSM.endGame(end_stats, false);
       else
           mGSM.endGame(end_stats, true);
   }

	@Override
	public void updateLobby(LinkedHashMap lobby_state) {
		 Debug.d("LOBBY", "UPDATE LOBBY HERE");
		mGSM.updateLobbyState(lobby_state);
	}    
}
