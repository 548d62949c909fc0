/*
 * Tests the screens before and at the start of play, then the on-screen sticks. Lobby entries
 * appear as clients connect, and connecting text cycles while a silent socket never answers. The
 * countdown leads to the game scene with its HUD, and the sticks move and turn the main player.
 * Checks on game objects run through onUpdate, and text is found by prefix with findText on the
 * current scene.
 */
package com.quavalix.shadows;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;

/** Lobby, countdown and start, moving and aiming. */
public class GameFlowTest extends FlowBase {
	/** Accepts connections into its backlog and never answers; never closed, so no bridge of it ever reports a loss. */
	private static ServerSocket sSilent;

	/**
	 * The current text of the first visible Text with this prefix, or null.
	 */
	private String text(String pPrefix) {
		Text t = findText(host.engine().getScene(), pPrefix);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void lobbyWaitsAndShowsAnEntryPerClient() throws Exception {
		// Holds Entity.LOCK, which findText also takes, across the launch and the first two
		// lookups.
		synchronized (Entity.LOCK) {
			launch(ShadowGameActivity.MODE_2_PLAYER);
			assertNotNull(text("Loading..."));
			assertNotNull(text("Lobby"));
		}
		assertTrue(waitForText("Waiting for Teammate", 3));
		String first = text("Waiting for Teammate");
		// Within 1.5 s the waiting text changes to another form.
		assertTrue(host.runUntil(1.5, () -> !first.equals(text("Waiting for Teammate"))));
		assertNotNull(text("Player A"));
		assertNull(text("Player B"));

		mate = new Teammate(gameName());
		assertTrue(waitForText("Player B", 2));
		synchronized (Entity.LOCK) {
			IEntity lobby = host.engine().getScene();
			ArrayList<Float> icons = new ArrayList<Float>();
			for (int i = 0; i < lobby.getChildCount(); i++) {
				if (lobby.getChildByIndex(i) instanceof AnimatedSprite && lobby.getChildByIndex(i).isVisible()) icons.add(lobby.getChildByIndex(i).getX());
			}
			Text b = findText(lobby, "Player B");
			// Icons sit at x 150 and at 150 + 100 + the larger of B's text width and 64. A width
			// of 80, for example, gives 330.
			assertEquals(Arrays.asList(150f, 150f + 100 + Math.max(b.getWidthScaled(), 64)), icons);
		}
	}

	@Test
	public void connectingDotsCycleWhileTheServerIsSilent() throws IOException {
		// Created once for the JVM. AppTestBase's @Before sets bridge.port back to the game server
		// for the next test.
		if (sSilent == null) sSilent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("bridge.port", String.valueOf(sSilent.getLocalPort()));
		launch(ShadowGameActivity.MODE_SOLO);
		LinkedHashSet<String> seen = new LinkedHashSet<String>();
		// Collects the distinct forms of the text until three have appeared.
		host.runUntil(3, () -> {
			String t = text("Connecting to Server");
			if (t != null) seen.add(t);
			return seen.size() == 3;
		});
		assertEquals(3, seen.size());
		for (String t : seen) assertTrue(t, t.matches("Connecting to Server\\.{0,3}"));
		// With no answer, the lobby is never reached.
		assertNull(text("Waiting for Teammate"));
	}

	@Test
	public void countdownThenGameSceneWithSticksHeartsAndChasingCamera() {
		launch(ShadowGameActivity.MODE_SOLO);
		LinkedHashSet<String> counts = new LinkedHashSet<String>();
		assertTrue(host.runUntil(8, () -> {
			String t = text("Game Starting in ");
			if (t != null) counts.add(t);
			return gsm.currentState == GameStateManager.GameState.RUNNING;
		}));
		// The first three distinct countdown texts, in order.
		assertEquals(Arrays.asList("Game Starting in 3...", "Game Starting in 2...", "Game Starting in 1..."), new ArrayList<String>(counts).subList(0, 3));
		host.run(0.2);
		onUpdate(() -> {
			assertSame(game.mGameScene, host.engine().getScene());
			HUD hud = host.engine().getCamera().getHUD();
			// The movement control is the HUD's child scene, and the flashlight control is its
			// child.
			assertSame(gsm.mMovementOnScreenControl, hud.getChildScene());
			assertSame(gsm.mFlashlightOnScreenControl, hud.getChildScene().getChildScene());
			ArrayList<Float> hearts = new ArrayList<Float>();
			for (int i = 0; i < hud.getChildCount(); i++) if (hud.getChildByIndex(i) instanceof AnimatedSprite) hearts.add(hud.getChildByIndex(i).getX());
			// Three hearts, 48 pixels apart.
			assertEquals(Arrays.asList(0f, 48f, 96f), hearts);
			assertSame(pm.mMainLightPlayer, game.mBoundChaseCamera.getChaseEntity());
			assertEquals(pm.mMainLightPlayer.getPixelPositionX(), game.mBoundChaseCamera.getCenterX(), 1);
			assertEquals(pm.mMainLightPlayer.getPixelPositionY(), game.mBoundChaseCamera.getCenterY(), 1);
			// a player whose health comes as a floating number
			gsm.initializeGame(map("state_light_players", new ArrayList<Object>(Arrays.asList(map("device_id", "device-float", "state_location",
					map("orientation", 0.0, "center_x", 300.0, "center_y", 300.0), "state_status", map("health", 3.0), "state_sprite", 1)))));
			boolean created = false;
			for (int i = 0; i < game.mGameScene.getChildCount(); i++) {
				IEntity e = game.mGameScene.getChildByIndex(i);
				created |= e instanceof LightPlayer && "device-float".equals(((LightPlayer) e).getAndroidID());
			}
			assertTrue(created);
			return true;
		});
	}

	@Test
	public void sticksWalkAndTurnTheMainPlayer() {
		solo();
		MainLightPlayer me = pm.mMainLightPlayer;
		float x0 = onUpdate(() -> me.getPosition().x);
		// The left stick is pressed at 110, 390 and pushed 100 pixels left.
		host.touch(ACTION_DOWN, 110, 390);
		host.touch(ACTION_MOVE, 10, 390);
		host.run(0.5);
		onUpdate(() -> {
			// A full push gives -6 world units per second, so half a second moves the player more
			// than 1.5 units.
			assertEquals(-6, me.getVelocity().x, 1e-4);
			assertEquals(0, me.getVelocity().y, 1e-4);
			assertTrue(me.isAnimationRunning());
			assertTrue(me.getPosition().x < x0 - 1.5f);
			assertEquals(me.getPixelPositionX(), game.mBoundChaseCamera.getCenterX(), 1);
			return true;
		});
		// Releasing the stick stops the movement and the walk animation.
		host.touch(ACTION_UP, 10, 390);
		host.run(0.2);
		onUpdate(() -> {
			assertEquals(0, me.getVelocity().len(), 0);
			assertTrue(!me.isAnimationRunning());
			return true;
		});

		// Knob right: the target is 3pi/2 (atan2 plus pi), the short way from 0 is negative.
		host.touch(ACTION_DOWN, 712, 380);
		host.touch(ACTION_MOVE, 800, 380);
		host.run(0.25);
		onUpdate(() -> {
			// The player body and the flashlight body both turn at -3 rad/s.
			assertEquals(-3, me.getPlayerBody().getAngularVelocity(), 1e-4);
			assertEquals(-3, me.getFlashlightBody().getAngularVelocity(), 1e-4);
			return true;
		});
		host.touch(ACTION_UP, 800, 380);
		host.run(0.1);
		float angle = onUpdate(() -> {
			assertEquals(0, me.getPlayerBody().getAngularVelocity(), 0);
			return me.getPlayerDirection();
		});
		// Released before reaching 3π/2, the direction stays where it stopped, as the next 0.3 s
		// confirms.
		assertTrue(angle > 3 * Math.PI / 2 + 0.1);
		host.run(0.3);
		assertEquals(angle, (float) onUpdate(() -> me.getPlayerDirection()), 1e-3);
	}

	@Test
	public void wallStopsOnlyTheOutwardPartOfTheStick() {
		solo();
		MainLightPlayer me = pm.mMainLightPlayer;
		onUpdate(() -> {
			// Places the main player against the left wall.
			me.transform(16, 500, 0);
			return true;
		});
		host.touch(ACTION_DOWN, 110, 390);
		// The stick is pushed 100 pixels left and 100 pixels up, a diagonal.
		host.touch(ACTION_MOVE, 10, 290);
		host.run(0.6);
		onUpdate(() -> {
			assertEquals(0, me.getVelocity().x, 0);
			// x is stopped at 0, while y keeps -6 times the square root of 0.5, about -4.24.
			assertEquals(-6 * Math.sqrt(0.5), me.getVelocity().y, 0.01);
			assertTrue(me.getPosition().x <= 0 && me.getPosition().x > -0.5f);
			return true;
		});
		host.touch(ACTION_UP, 10, 290);
	}

	@Test
	public void rightStickTurnsTheShortWay() {
		solo();
		MainLightPlayer me = pm.mMainLightPlayer;
		// Knob left from 0: the target is pi/2, turned positive.
		host.touch(ACTION_DOWN, 712, 380);
		host.touch(ACTION_MOVE, 620, 380);
		host.run(0.25);
		// Turning toward π/2 is positive, at 3 rad/s.
		assertEquals(3, (float) onUpdate(() -> me.getPlayerBody().getAngularVelocity()), 1e-4);
		host.run(0.5);
		onUpdate(() -> {
			// Within 0.75 s the player stops within 0.15 of π/2.
			assertEquals(Math.PI / 2, me.getPlayerDirection(), 0.15);
			assertEquals(0, me.getPlayerBody().getAngularVelocity(), 0);
			return true;
		});
		host.touch(ACTION_UP, 620, 380);
	}
}
