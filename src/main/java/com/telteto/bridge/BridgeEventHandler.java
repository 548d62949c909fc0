/*
 * Supplies empty ready, remote-error and reconnect callbacks that subclasses can override.
 */
package com.telteto.bridge;

public class BridgeEventHandler {

    public void onReady() {
    }

    public void onRemoteError(String error) {
    }

    public void onReconnect() {
    }

}
