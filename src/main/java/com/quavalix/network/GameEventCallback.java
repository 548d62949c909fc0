/*
 * Receiver for game events: connection failure and disconnection, joining a waiting game, game
 * start and countdown, lobby changes, state updates with a time offset, player removal and game
 * end.
 */
package com.quavalix.network;

import com.quavalix.network.connection.GameClient;

import java.util.LinkedHashMap;

public interface GameEventCallback {
	public void connectionFailed(String message);
	public void initializeGame(LinkedHashMap initialState);
	public void removePlayer(String player_id);
	public void endGame(LinkedHashMap stat_package);
	public void updateState(LinkedHashMap state, long timeTravel);
	public void updateLobby(LinkedHashMap<String, GameClient> clientMap);
	public void connectedToWaitingGame(); 
	public void disconnectedGame();
	public void startCountdown(Float countdown_time);
}
