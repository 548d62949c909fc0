/*
 * Starts the game screen in mode 3 with the tutorial skipped, waits for the lobby, then passes its
 * engine to MenuActivityTest.hold. After that, each test builds its own DarkPlayerBase or
 * DarkPlayerPool from that screen's textures and PlayerManager and calls player methods directly.
 * A player goes through use for one life, is handed back and checked as parked, and is then taken
 * again and checked as fresh. Both ways of getting a player are run through the same checks.
 */
package com.quavalix.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The hooks of DarkPlayerBase (the game's pool) and of its GenericPool twin DarkPlayerPool
 * on the game scene and physics world of a started game screen, with its engine held.
 */
public class DarkPlayerPoolTest extends AppTestBase {
	private ShadowGameActivity mActivity;
	private PlayerManager mPlayers;

	@Before
	public void startGameScreen() {
		mActivity = startGame(3, true);
		// Waits for the scene and for the game's own dark player pool, then for the lobby text.
		assertTrue(host.runUntil(10, () -> mActivity.mGameScene != null && mActivity.mGSM.mPlayerManager.DARK_PLAYER_POOL != null));
		assertTrue(waitForText("Waiting for Teammate", 10));
		MenuActivityTest.hold(mActivity.getEngine());
		mPlayers = mActivity.mGSM.mPlayerManager;
	}

	@After
	public void leaveGameScreen() {
		// Running the host after finish lets the screen shut down before the next test launches.
		mActivity.finish();
		host.run(0.1);
	}

	/** Plays a life: placed, under a flashlight, its damage reported, then killed (shown dying). */
	private static void use(DarkPlayer pPlayer) {
		pPlayer.movePlayer(0, 100, 100, 64, 0);
		pPlayer.setDamage(true);
		// Half a second under the light at 100 per second gives 50 damage, reported by getUpdate.
		pPlayer.doDamage(0.5f);
		assertEquals(50, pPlayer.getUpdate().get("damage"));
		pPlayer.doDamage(0.1f);
		// Health 0 leaves the player visible and not alive, on dying tile 5.
		pPlayer.setHealth(0);
		assertTrue(pPlayer.isVisible() && !pPlayer.isAlive && pPlayer.getCurrentTileIndex() == 5);
	}

	private static void assertParked(DarkPlayer pPlayer) {
		assertTrue(pPlayer.isIgnoreUpdate());
		assertFalse(pPlayer.isVisible());
		assertFalse(pPlayer.getPlayerBody().isActive());
	}

	/** A new life: full health, nothing to report, hidden and inert until its first move places it. */
	private static void assertFresh(DarkPlayer pPlayer) {
		assertEquals(100, pPlayer.getHealth());
		assertTrue(pPlayer.isAlive);
		// Nothing from the last life remains: no placement, damage, dirty flags or damage overlay.
		assertFalse(pPlayer.isInitialized || pPlayer.isBeingDamaged || pPlayer.isDirty() || pPlayer.statusDirtyBit);
		assertFalse(pPlayer.isVisible() || pPlayer.damageSprite.isVisible() || pPlayer.getPlayerBody().isActive());
		assertFalse(pPlayer.isIgnoreUpdate());
		assertEquals(0, pPlayer.getCurrentTileIndex());
		assertEquals(0, pPlayer.getUpdate().get("damage"));
		// The first move places it: 320 and 160 pixels become 10 and 5 world units, and the body
		// becomes active.
		pPlayer.movePlayer(0, 320, 160, 0, 0);
		assertEquals(10, pPlayer.getPlayerBody().getPosition().x, 1e-4);
		assertEquals(5, pPlayer.getPlayerBody().getPosition().y, 1e-4);
		assertTrue(pPlayer.isVisible() && pPlayer.getPlayerBody().isActive());
	}

	private DarkPlayerBase newBase() {
		return new DarkPlayerBase(mActivity.mDarkPlayerTextureRegion, mActivity.mDarkPlayerDamageTextureRegion, mPlayers, mActivity.getVertexBufferObjectManager());
	}

	private DarkPlayerPool newPool() {
		return new DarkPlayerPool(mActivity.mDarkPlayerTextureRegion, mActivity.mDarkPlayerDamageTextureRegion, mPlayers, mActivity.getVertexBufferObjectManager());
	}

	@Test
	public void newDarkPlayerIsAnInertSensorBoxThatItsSpriteFollows() throws Exception {
		// Both sources are checked alike: make() on the base and obtainPoolItem on the pool.
		for (DarkPlayer player : new DarkPlayer[] { newBase().make(), newPool().obtainPoolItem() }) {
			Body body = player.getPlayerBody();
			Fixture fixture = body.getFixtureList().get(0);
			assertFalse(body.isActive());
			assertTrue(fixture.isSensor());
			assertEquals(4, fixture.getFilterData().categoryBits);
			assertEquals(2, fixture.getFilterData().maskBits);
			assertEquals(-2, fixture.getFilterData().groupIndex);
			Vector2 corner = new Vector2();
			((PolygonShape) fixture.getShape()).getVertex(0, corner);
			// The box's corner lies 64 / 3 pixels from its centre on x, which is about 0.667 world
			// units.
			assertEquals(64 / 3f / 32, Math.abs(corner.x), 1e-4);
			player.movePlayer(0, 320, 160, 64, 0);
			// One 0.05 s physics step at 64 px/s moves the body past 10. The sprite's centre then
			// equals the body position times 32.
			mActivity.mPhysicsWorld.onUpdate(0.05f);
			assertTrue(body.getPosition().x > 10);
			assertEquals(body.getPosition().x * 32, player.getX() + player.getWidth() / 2, 1e-3);
			assertEquals(body.getPosition().y * 32, player.getY() + player.getHeight() / 2, 1e-3);
		}
	}

	@Test
	public void reusedDarkPlayerStartsAFreshLife() throws Exception {
		DarkPlayerBase base = newBase();
		DarkPlayer made = base.make();
		// The base is used as a factory: activate hands a player out and passivate takes it back.
		base.activate(made);
		use(made);
		base.passivate(made);
		assertParked(made);
		base.activate(made);
		assertFresh(made);

		DarkPlayerPool pool = newPool();
		DarkPlayer obtained = pool.obtainPoolItem();
		use(obtained);
		pool.recyclePoolItem(obtained);
		assertParked(obtained);
		// With only this item recycled, the pool gives back the same object.
		assertSame(obtained, pool.obtainPoolItem());
		assertFresh(obtained);
	}
}
