/*
 * Bridge callback for the game service. An accepted connection copies the interval into
 * NetworkManager's update delay and timer, and a failure calls connectToGame().
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.quavalix.network.NetworkManager;

public class GameServiceCallback implements BridgeObject {
	private NetworkManager mNetworkManager;

    public GameServiceCallback(NetworkManager pNetworkManager) {
        mNetworkManager = pNetworkManager;
    }
    public void connectionAccepted(Boolean  waiting, Integer interval) {
    	mNetworkManager.bridge_update_time_delay = interval.intValue();
    	mNetworkManager.setTimerInterval(interval.intValue());
    	// The waiting-game notification is sent only when the service reports a waiting game.
    	if(waiting){
    		mNetworkManager.connectedToWaitingGame();
    	}
    }
    public void connectionFailure(){
    	mNetworkManager.connectToGame();
    }
}
