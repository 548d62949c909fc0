/*
 * Bridge callback that passes controller replies to the shared NetworkManager. A game name leads
 * to connectToGame, and a failure calls connectController() with no argument.
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.quavalix.network.NetworkManager;

public class GameControllerCallback implements BridgeObject {
	private NetworkManager mNetworkManager;

    public GameControllerCallback(NetworkManager pNetworkManager) {
        mNetworkManager = pNetworkManager;
    }
    public void connectToGame(String gameName) {
    	mNetworkManager.connectToGame(gameName);
    }
    public void connectionFailure(){
    	mNetworkManager.connectController();
    }
}
