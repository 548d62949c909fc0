/*
 * Remote bridge interface that asks a redirector to choose a server for a process name.
 */
package com.quavalix.network.connection;

import com.telteto.bridge.BridgeObject;
import com.telteto.bridge.BridgeRemoteObject;

public interface GameRedirectorClient extends BridgeRemoteObject {
	public void connectServer(BridgeObject callback, String process);
}
