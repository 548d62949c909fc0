// Stand-in for the 2D engine's physics connector list, written for this project: copy-on-write,
// so connectors may be added from other threads while the update thread runs them.
package org.andengine.extension.physics.box2d;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsConnectorManager extends CopyOnWriteArrayList<PhysicsConnector> implements IUpdateHandler {
	private static final long serialVersionUID = 1L;

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final PhysicsConnector connector : this) {
			connector.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public void reset() {
		for (final PhysicsConnector connector : this) {
			connector.reset();
		}
	}
}
