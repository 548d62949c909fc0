// Stand-in for the 2D engine's physics extension, written for this project: an update handler
// over a libGDX Box2D World that steps it with the elapsed time and then runs the connectors.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
	public static final int VELOCITY_ITERATIONS_DEFAULT = 8;
	public static final int POSITION_ITERATIONS_DEFAULT = 8;

	private static boolean sNativesLoaded;

	static {
		loadNatives();
	}

	/** Loads the Box2D natives (x86-64 or arm64, from the natives-desktop jar) once. */
	public static synchronized void loadNatives() {
		if (!sNativesLoaded) {
			new com.badlogic.gdx.utils.SharedLibraryLoader().load("gdx-box2d");
			sNativesLoaded = true;
		}
	}

	protected final World mWorld;
	protected final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();
	/** Bodies made through this world and not yet destroyed; guards against destroying a body twice. */
	private final Set<Body> mBodies = Collections.newSetFromMap(new IdentityHashMap<Body, Boolean>());
	/** Bodies whose destruction was asked for during a step (a locked world); destroyed after it. */
	private final ArrayList<Body> mPendingDestroy = new ArrayList<Body>();

	public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
		this.mWorld = new World(pGravity, pAllowSleep);
	}

	public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
		this.mPhysicsConnectorManager.add(pPhysicsConnector);
	}

	/** Synchronized with createBody: the object pool's own thread makes bodies too. */
	@Override
	public synchronized void onUpdate(final float pSecondsElapsed) {
		this.step(pSecondsElapsed);
		this.flushPendingDestroy();
		this.mPhysicsConnectorManager.onUpdate(pSecondsElapsed);
	}

	protected void step(final float pSecondsElapsed) {
		this.mWorld.step(pSecondsElapsed, VELOCITY_ITERATIONS_DEFAULT, POSITION_ITERATIONS_DEFAULT);
	}

	@Override
	public void reset() {
		this.mPhysicsConnectorManager.reset();
	}

	public synchronized Body createBody(final BodyDef pBodyDef) {
		final Body body = this.mWorld.createBody(pBodyDef);
		this.mBodies.add(body);
		return body;
	}

	/**
	 * Destroys the body and its joints and drops its connectors, so that no connector reads a
	 * freed body. Inside a step (a contact callback) it waits until the step is over.
	 */
	public synchronized void destroyBody(final Body pBody) {
		if (pBody == null || !this.mBodies.contains(pBody)) {
			return;
		}
		if (this.mWorld.isLocked()) {
			if (!this.mPendingDestroy.contains(pBody)) {
				this.mPendingDestroy.add(pBody);
			}
			return;
		}
		for (final PhysicsConnector connector : this.mPhysicsConnectorManager) {
			if (connector.getBody() == pBody) {
				this.mPhysicsConnectorManager.remove(connector);
			}
		}
		this.mBodies.remove(pBody);
		this.mWorld.destroyBody(pBody);
	}

	private synchronized void flushPendingDestroy() {
		while (!this.mPendingDestroy.isEmpty()) {
			this.destroyBody(this.mPendingDestroy.remove(this.mPendingDestroy.size() - 1));
		}
	}

	public synchronized Joint createJoint(final JointDef pJointDef) {
		return this.mWorld.createJoint(pJointDef);
	}

	public void destroyJoint(final Joint pJoint) {
		this.mWorld.destroyJoint(pJoint);
	}

	public void setContactListener(final ContactListener pListener) {
		this.mWorld.setContactListener(pListener);
	}

	public void setGravity(final Vector2 pGravity) {
		this.mWorld.setGravity(pGravity);
	}

	public Vector2 getGravity() {
		return this.mWorld.getGravity();
	}

	public int getBodyCount() {
		return this.mWorld.getBodyCount();
	}

	public synchronized void dispose() {
		this.mPhysicsConnectorManager.clear();
		this.mBodies.clear();
		this.mPendingDestroy.clear();
		this.mWorld.dispose();
	}
}
