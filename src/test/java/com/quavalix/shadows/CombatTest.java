/*
 * Tests dark players that come from the shared game server or from direct PlayerManager calls, the
 * main player's flashlight and hearts, and the main player's death, using FlowBase's solo and duo
 * launches. Most checks run inside onUpdate, so they read game state on the engine's update thread
 * and not between frames. The duo tests use the Teammate's view of the server state to see what
 * the server records, such as the health that the app reports.
 */
package com.quavalix.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import nf.fr.eraasoft.pool.ObjectPool;
import nf.fr.eraasoft.pool.PoolSettings;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;

/** Dark players from the server, the flashlight, hearts and the main player's death. */
public class CombatTest extends FlowBase {
	/**
	 * Scans the direct children of darkPlayerSpriteGroup by dark ID and returns null when none
	 * matches. Callers run it on the update thread.
	 */
	private DarkPlayer dark(String pId) {
		for (int i = 0; i < game.darkPlayerSpriteGroup.getChildCount(); i++) {
			DarkPlayer dp = (DarkPlayer) game.darkPlayerSpriteGroup.getChildByIndex(i);
			if (pId.equals(dp.getDarkID())) return dp;
		}
		return null;
	}

	/** Waits for the server's first dark player to take its first position. */
	private DarkPlayer firstDark() {
		// Both the lookup and isInitialized are checked on the update thread at each poll, for up
		// to three seconds.
		assertTrue(host.runUntil(3, () -> onUpdate(() -> dark("1") != null && dark("1").isInitialized)));
		return onUpdate(() -> dark("1"));
	}

	/** Puts pDark on the point pWhere gives, every frame after the scene's own handlers, while it is alive and pOn holds. */
	private void pin(DarkPlayer pDark, AtomicBoolean pOn, java.util.function.Supplier<Vector2> pWhere) {
		// The handler is registered from the update thread and stays on the scene for the rest of
		// the game, so pOn is the only way to pause it.
		onUpdate(() -> {
			game.mGameScene.registerUpdateHandler(new IUpdateHandler() {
				public void onUpdate(float pSeconds) {
					if (pOn.get() && pDark.isAlive) {
						Vector2 p = pWhere.get();
						// Moves the physics body directly to the point, with angle 0, so its own
						// velocity does not decide where it is.
						pDark.getPlayerBody().setTransform(p.x, p.y, 0);
					}
				}
				public void reset() {}
			});
			return true;
		});
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void darkUpdate(String pId, Integer pHealth) {
		// The smallest server entry: an id, plus a state_status that holds health only when
		// pHealth is given.
		LinkedHashMap entry = map("dark_player_id", pId);
		if (pHealth != null) entry.put("state_status", map("health", pHealth));
		pm.updateDarkPlayers(new ArrayList(Arrays.asList(entry)));
	}

	@Test
	public void serverDarkPlayersAppearMoveAndLeaveDots() {
		solo();
		DarkPlayer dp = firstDark();
		Vector2 at = onUpdate(() -> dp.getPosition().cpy());
		host.run(2);
		onUpdate(() -> {
			assertTrue(dp.isVisible());
			// In two seconds the server-driven player moved more than half a world unit from where
			// it started.
			assertTrue(dp.getPosition().dst(at) > 0.5f);
			int red = 0, blue = 0;
			for (int i = 0; i < game.mGameScene.getChildCount(); i++) {
				IEntity e = game.mGameScene.getChildByIndex(i);
				// Counts the trail dots: sprites of exactly the class Sprite that are 4 wide. A
				// texture x of 0 counts as red and any other as blue.
				if (e.getClass() == Sprite.class && ((Sprite) e).getWidth() == 4) {
					if (((Sprite) e).getTextureRegion().getTextureX() == 0) red++;
					else blue++;
				}
			}
			assertEquals(8, red);
			assertEquals(50, blue);
			return true;
		});
	}

	@Test
	public void unknownDarkIdsAtOrBelowTheNewestAreSkipped() {
		solo();
		onUpdate(() -> {
			// 500 is unknown and has no status, yet it is created. 499 is unknown and below the
			// newest id, 500, so it is skipped. 501 is above 500, so it is created with health 60.
			darkUpdate("500", null);
			darkUpdate("499", 100);
			darkUpdate("500", 100);
			darkUpdate("501", 60);
			assertNotNull(dark("500"));
			assertNull(dark("499"));
			assertEquals(60, dark("501").getHealth());
			return true;
		});
	}

	@Test
	public void movePlayerMatchesCorrectsOrSnaps() {
		solo();
		onUpdate(() -> {
			darkUpdate("600", null);
			DarkPlayer dp = dark("600");
			// 320 pixels divided by 32 gives 10 world units.
			pm.moveDarkPlayer("600", 320, 320, 0, 0, 0);
			assertEquals(new Vector2(10, 10), dp.getPosition());
			// A 2-pixel difference keeps the position, and the velocity of 64 and 32 px/s becomes
			// 2 and 1 world units per second.
			pm.moveDarkPlayer("600", 322, 320, 64, 32, 0);
			assertEquals(new Vector2(2, 1), dp.getVelocity());
			// A 32-pixel lag keeps the position at 10 and raises the x velocity to (64 + 33.33) /
			// 32, about 3.04.
			pm.moveDarkPlayer("600", 352, 320, 64, 0, 0);
			assertEquals((64 + 1000 / 30f) / 32, dp.getVelocity().x, 1e-4);
			assertEquals(10, dp.getPosition().x, 0);
			// 200 pixels away, the player snaps to 520 / 32 = 16.25, and its velocity is 32 / 32 =
			// 1.
			pm.moveDarkPlayer("600", 520, 320, 32, 0, 0);
			assertEquals(520 / 32f, dp.getPosition().x, 1e-4);
			assertEquals(1, dp.getVelocity().x, 1e-4);
			// facing half a turn away: it turns
			pm.moveDarkPlayer("600", 520, 320, 32, 0, (float) Math.PI);
			dp.rotatePlayer();
			// Only the turning speed of 3 rad/s is checked, not its direction.
			assertEquals(3, Math.abs(dp.getPlayerBody().getAngularVelocity()), 1e-4);
			return true;
		});
	}

	@Test
	public void aDarkPlayerThePoolCannotGiveComesOnALaterUpdate() {
		solo();
		onUpdate(() -> {
			ObjectPool<DarkPlayer> pool = pm.DARK_PLAYER_POOL;
			// A one-item pool that does not wait. Its only item is taken next, so the following
			// update cannot get a player.
			pm.DARK_PLAYER_POOL = new PoolSettings<DarkPlayer>(new DarkPlayerBase(game.mDarkPlayerTextureRegion, game.mDarkPlayerDamageTextureRegion, pm,
					game.getVertexBufferObjectManager())).min(1).max(1).maxWait(0).pool();
			pm.DARK_PLAYER_POOL.getObj();
			darkUpdate("900", 100);
			assertNull(dark("900"));
			pm.DARK_PLAYER_POOL = pool;
			// With the game's pool restored, the later update creates 900 with that update's
			// health of 80.
			darkUpdate("900", 80);
			assertEquals(80, dark("900").getHealth());
			return true;
		});
	}

	@Test
	public void damageRoundsUpAndIsReportedOnceSinceTheLastReport() {
		solo();
		onUpdate(() -> {
			darkUpdate("700", null);
			DarkPlayer dp = dark("700");
			// Without setDamage(true), time spent under the light costs nothing.
			dp.doDamage(0.5f);
			assertEquals(100, dp.getHealth());
			dp.setDamage(true);
			// At 100 health per second, each 0.016 s is 1.6, which rounds up to 2, so two calls
			// take 4.
			dp.doDamage(0.016f);
			dp.doDamage(0.016f);
			assertEquals(96, dp.getHealth());
			// Each call returns the damage since the last call, one entry per player, and the next
			// call finds nothing.
			ArrayList<LinkedHashMap> sent = pm.getDamagedDarkPlayerUpdate();
			assertEquals(1, sent.size());
			assertEquals(map("id", "700", "damage", 4), sent.get(0));
			assertTrue(pm.getDamagedDarkPlayerUpdate().isEmpty());
			dp.doDamage(0.1f);
			assertEquals(10, pm.getDamagedDarkPlayerUpdate().get(0).get("damage"));
			return true;
		});
	}

	@Test
	public void flashlightDamageReachesTheServerAndADeadDarkIsReported() throws Exception {
		duo();
		DarkPlayer dp = firstDark();
		MainLightPlayer me = pm.mMainLightPlayer;
		// Keeps the dark player one unit along the flashlight body's local y axis, where the light
		// shines on it.
		pin(dp, new AtomicBoolean(true), () -> me.getFlashlightBody().getWorldPoint(new Vector2(0, 1)));
		assertTrue(host.runUntil(1, () -> onUpdate(() -> dp.damageSprite.isVisible() && dp.getHealth() < 100)));
		// the server's own health, lowered only by the reported damage, reaches 0
		assertTrue(host.runUntil(4, () -> {
			Map<?, ?> d = mate.entry("state_dark_players", "dark_player_id", "1");
			return d != null && ((Number) ((Map<?, ?>) d.get("state_status")).get("health")).intValue() == 0;
		}));
		// Dying: not alive, shown on tile 5 or later, with its damage overlay hidden.
		assertTrue(host.runUntil(0.5, () -> onUpdate(() -> !dp.isAlive && dp.getCurrentTileIndex() >= 5 && !dp.damageSprite.isVisible())));
		assertTrue(host.runUntil(2, () -> onUpdate(() -> dark("1") == null && !dp.isVisible() && !dp.hasParent())));
		assertTrue(host.runUntil(2, () -> mate.state != null && mate.entry("state_dark_players", "dark_player_id", "1") == null));
		// Through all of this the main player keeps its 3 hearts.
		assertEquals(3, me.getHealth());
	}

	@Test
	public void darkTouchCostsOneHeartThenFourSecondsOfInvincibility() {
		solo();
		DarkPlayer dp = firstDark();
		MainLightPlayer me = pm.mMainLightPlayer;
		AtomicBoolean on = new AtomicBoolean(true);
		pin(dp, on, () -> on.get() ? me.getPosition() : new Vector2(5, 5));
		// The first touch takes one heart, from 3 to 2.
		assertTrue(host.runUntil(1, () -> onUpdate(() -> me.getHealth() == 2)));
		assertFalse(me.canTakeDamage());
		assertTrue(me.getEntityModifierCount() > 0);
		// Moved away for 0.3 s, then back for a second, still inside the invincible time: no
		// second heart is lost.
		on.set(false);
		host.run(0.3);
		on.set(true);
		host.run(1);
		assertEquals(2, (int) onUpdate(() -> me.getHealth()));
		assertEquals(2, (int) onUpdate(() -> countHearts()));
		on.set(false);
		// Once damage is possible again, the blink has ended at full alpha.
		assertTrue(host.runUntil(3.5, () -> me.canTakeDamage()));
		assertEquals(1f, me.getAlpha(), 0);
		on.set(true);
		assertTrue(host.runUntil(1, () -> onUpdate(() -> me.getHealth() == 1)));
	}

	/**
	 * Counts HUD children whose class is exactly AnimatedSprite, which are the hearts.
	 */
	private int countHearts() {
		int n = 0;
		for (int i = 0; i < game.mHUD.getChildCount(); i++) if (game.mHUD.getChildByIndex(i).getClass() == org.andengine.entity.sprite.AnimatedSprite.class) n++;
		return n;
	}

	@Test
	public void lastHeartKillsTheMainPlayerAndTheCameraMovesToTheTeammate() throws Exception {
		duo();
		MainLightPlayer me = pm.mMainLightPlayer;
		host.touch(MotionEvent.ACTION_DOWN, 712, 380); // aiming left when the last heart goes
		host.touch(MotionEvent.ACTION_MOVE, 620, 380);
		assertTrue(host.runUntil(1, () -> onUpdate(() -> me.getPlayerBody().getAngularVelocity() != 0)));
		onUpdate(() -> {
			// Three damages of 1 take all three hearts.
			for (int i = 0; i < 3; i++) me.takeDamage(1);
			return true;
		});
		host.run(0.15);
		// Once dead, the player stops turning even though the stick is still held.
		assertEquals(0, (float) onUpdate(() -> me.getPlayerBody().getAngularVelocity()), 0);
		host.touch(MotionEvent.ACTION_UP, 620, 380);
		host.run(0.85);
		onUpdate(() -> {
			assertFalse(me.isAlive);
			assertNull(game.mHUD.getChildScene());
			assertFalse(me.flashlightSprite.hasParent());
			assertEquals(0, countHearts());
			// The camera stays on the dead player at first, and moves to the teammate's
			// LightPlayer within 4.5 s.
			assertTrue(game.mBoundChaseCamera.getChaseEntity() == me);
			return true;
		});
		assertTrue(host.runUntil(2, () -> {
			Map<?, ?> p = mate.entry("state_light_players", "device_id", DEVICE_ID);
			return p != null && ((Number) ((Map<?, ?>) p.get("state_status")).get("health")).intValue() == 0;
		}));
		assertTrue(host.runUntil(4.5, () -> game.mBoundChaseCamera.getChaseEntity() instanceof LightPlayer
				&& MATE_ID.equals(((LightPlayer) game.mBoundChaseCamera.getChaseEntity()).getAndroidID())));
	}
}
