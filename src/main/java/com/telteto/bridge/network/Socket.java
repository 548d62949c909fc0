/*
 * Declares a single operation that sends one string package.
 */
package com.telteto.bridge.network;

public interface Socket {
    void send(String pkg);
}
