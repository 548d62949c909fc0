/*
 * Bridge callback for the redirector step. On success it reports redirectorSuccess, stores the
 * server name through NetworkManager's static setter, and then connects the controller to that
 * server. On failure it reports redirectorFailure.
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.quavalix.network.NetworkManager;

public class GameRedirectorCallback implements BridgeObject {
	private NetworkManager mNetworkManager;

    public GameRedirectorCallback(NetworkManager pNetworkManager) {
        mNetworkManager = pNetworkManager;
    }
    public void connectToServer(String serverName) {
    	mNetworkManager.redirectorSuccess();
    	NetworkManager.setServerName(serverName);
    	mNetworkManager.connectController(serverName);
    }
    public void connectionFailure(){
    	mNetworkManager.redirectorFailure();
    }
}
