// Stand-in for the 2D engine's physics connector list, written for this project: copy-on-write,
// so connectors may be added from other threads while the update thread runs them.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.concurrent.CopyOnWriteArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.IAreaShape;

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

	public PhysicsConnector findPhysicsConnectorByShape(final IAreaShape pShape) {
		for (final PhysicsConnector connector : this) {
			if (connector.getShape() == pShape) {
				return connector;
			}
		}
		return null;
	}

	public PhysicsConnector findPhysicsConnectorByBody(final Body pBody) {
		for (final PhysicsConnector connector : this) {
			if (connector.getBody() == pBody) {
				return connector;
			}
		}
		return null;
	}

	public Body findBodyByShape(final IAreaShape pShape) {
		final PhysicsConnector connector = this.findPhysicsConnectorByShape(pShape);
		return connector == null ? null : connector.getBody();
	}
}
