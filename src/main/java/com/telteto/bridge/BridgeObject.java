/*
 * Public marker interface extending the package-private base and adding no members.
 */
package com.telteto.bridge;

public interface BridgeObject extends BridgeObjectBase {
}
