/*
 * Remote bridge interface of the game service. Every call is keyed by a userId string, and
 * options, events and traces travel as untyped LinkedHashMaps.
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.telteto.bridge.BridgeRemoteObject;

import java.util.LinkedHashMap;

public interface GameServiceClient extends BridgeRemoteObject {
	public void connect(BridgeObject callback, BridgeObject statusCallback, String userId, LinkedHashMap options);
	public void disconnect(String userId, BridgeObject reason);
	/**
	 * lastTrace is a Number, so any boxed numeric type can be passed.
	 */
	public void lobbyUpdate(String userId, LinkedHashMap userOptions, Number lastTrace);
	public void getCompleteState(String userId);
	public void userEvent(String userId, String eventName, LinkedHashMap eventProperties);
	public void userUpdate(String userId, LinkedHashMap options);
	public void latencyTrace(String userId, LinkedHashMap options);
}
