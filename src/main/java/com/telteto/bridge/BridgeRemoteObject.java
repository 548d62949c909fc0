/*
 * Public marker interface extending the package-private base, kept separate from BridgeObject.
 */
package com.telteto.bridge;

public interface BridgeRemoteObject extends BridgeObjectBase{
}
