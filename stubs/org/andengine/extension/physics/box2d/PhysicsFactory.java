// Stand-in for the 2D engine's physics factory, written for this project: fixture definitions
// and bodies in metres, 32 px to the metre, each body centred on its shape.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.shape.IAreaShape;

public class PhysicsFactory {
	public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;

	public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction, final boolean pSensor,
			final short pCategoryBits, final short pMaskBits, final short pGroupIndex) {
		final FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = pDensity;
		fixtureDef.restitution = pElasticity;
		fixtureDef.friction = pFriction;
		fixtureDef.isSensor = pSensor;
		fixtureDef.filter.categoryBits = pCategoryBits;
		fixtureDef.filter.maskBits = pMaskBits;
		fixtureDef.filter.groupIndex = pGroupIndex;
		return fixtureDef;
	}

	/** A box the size of the shape. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pShape, final BodyType pBodyType,
			final FixtureDef pFixtureDef) {
		return createBoxBody(pPhysicsWorld, pShape, pShape.getWidth(), pShape.getHeight(), pBodyType, pFixtureDef);
	}

	/** A pWidth x pHeight (px) box centred on the shape, turned like the shape. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pShape, final float pWidth, final float pHeight,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {
		return createBody(pPhysicsWorld, centreX(pShape), centreY(pShape), (float) Math.toRadians(pShape.getRotation()),
				box(pWidth, pHeight), pBodyType, pFixtureDef);
	}

	/** A pWidth x pHeight (px) box whose centre is at (pCenterX, pCenterY) px. */
	public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY, final float pWidth,
			final float pHeight, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		return createBody(pPhysicsWorld, pCenterX, pCenterY, 0, box(pWidth, pHeight), pBodyType, pFixtureDef);
	}

	/** A convex polygon body centred on the shape; the vertices are in metres around that centre. */
	public static Body createPolygonBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pShape, final Vector2[] pVertices,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final PolygonShape polygon = new PolygonShape();
		polygon.set(pVertices);
		return createBody(pPhysicsWorld, centreX(pShape), centreY(pShape), (float) Math.toRadians(pShape.getRotation()), polygon,
				pBodyType, pFixtureDef);
	}

	private static Body createBody(final PhysicsWorld pPhysicsWorld, final float pCenterX, final float pCenterY, final float pAngle,
			final Shape pShape, final BodyType pBodyType, final FixtureDef pFixtureDef) {
		final BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.set(pCenterX / PIXEL_TO_METER_RATIO_DEFAULT, pCenterY / PIXEL_TO_METER_RATIO_DEFAULT);
		bodyDef.angle = pAngle;
		final Body body = pPhysicsWorld.createBody(bodyDef);
		final Shape previous = pFixtureDef.shape;
		pFixtureDef.shape = pShape;
		try {
			body.createFixture(pFixtureDef);
		} finally {
			pFixtureDef.shape = previous;
			pShape.dispose();
		}
		return body;
	}

	private static PolygonShape box(final float pWidth, final float pHeight) {
		final PolygonShape box = new PolygonShape();
		box.setAsBox(pWidth * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT, pHeight * 0.5f / PIXEL_TO_METER_RATIO_DEFAULT);
		return box;
	}

	private static float centreX(final IAreaShape pShape) {
		return pShape.getX() + pShape.getWidth() * 0.5f;
	}

	private static float centreY(final IAreaShape pShape) {
		return pShape.getY() + pShape.getHeight() * 0.5f;
	}
}
