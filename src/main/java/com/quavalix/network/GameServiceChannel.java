/*
 * Exposes methods as a BridgeObject, each forwarding its payload to the NetworkManager given at
 * construction; every method except latencyTrace first refreshes the manager's bridge timestamp.
 */
package com.quavalix.network;

import com.telteto.bridge.BridgeObject;

import java.util.LinkedHashMap;

public class GameServiceChannel implements BridgeObject{
	
	private NetworkManager mNetworkManager;
	
	public GameServiceChannel(NetworkManager pManager){
		mNetworkManager = pManager;
	}
	
	public void startGame(Number countdown, LinkedHashMap initialState){
		
		mNetworkManager.updateBridgeTimestamp();
		mNetworkManager.initializeGame(initialState);
		// The countdown is converted to float only after initializeGame runs, so a null countdown
		// fails after the game state has already been initialized.
		mNetworkManager.startCountdown(countdown.floatValue());
	}
	
	public void removePlayer(String player_id){
		
		mNetworkManager.updateBridgeTimestamp();
		mNetworkManager.removePlayer(player_id);
	}
	
	public void updateState(LinkedHashMap state){
		/* Update State from Bridge Coming */
		mNetworkManager.updateBridgeTimestamp();
		mNetworkManager.receiveUpdateState(state);
		
	}
	
	public void updateLobbyState(LinkedHashMap lobby_state){
		mNetworkManager.updateBridgeTimestamp();
		mNetworkManager.updateLobbyState(lobby_state);
	}
	
	public void latencyTrace(LinkedHashMap state){
		mNetworkManager.receiveLatencyTrace(state);
	}
	
	public void endGame(LinkedHashMap stats){
		
		mNetworkManager.updateBridgeTimestamp();
		mNetworkManager.endGame(stats);
	}
	
}
