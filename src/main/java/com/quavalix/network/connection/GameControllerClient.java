/*
 * Remote bridge interface for requesting a game from a controller; the outcome comes back through
 * the callback object passed in.
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.telteto.bridge.BridgeRemoteObject;

public interface GameControllerClient extends BridgeRemoteObject {
	public void connectGame(BridgeObject callback, String queueName, Boolean waitForOtherPlayers, Boolean spectator);
}
