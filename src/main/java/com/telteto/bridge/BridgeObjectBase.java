/*
 * Package-private empty marker interface extended by BridgeObject and BridgeRemoteObject.
 */
package com.telteto.bridge;

interface BridgeObjectBase {

}
