/*
 * Each test starts a solo game through the tutorial and waits for the running state. It then
 * drives the score scene or the pause menu with key presses and taps at screen coordinates. The
 * score values are read from the text on the same line as their label, and @After finishes
 * whichever activity is on top.
 */
package com.quavalix.shadows;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quavalix.network.GameServiceChannel;
import com.quavalix.network.NetworkManager;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EndAndPauseTest extends AppTestBase {
	private ShadowGameActivity game;

	@After
	public void leave() {
		// Finishes the topmost activity, then runs the host so it can close before the next test.
		if (host.top() != null) host.top().finish();
		host.run(0.2);
	}

	/**
	 * Starts the game screen through the tutorial, whose tap starts loading after the host has given
	 * the screen focus: with the tutorial skipped, the local server's start can come before focus,
	 * and the app drops it (see the report).
	 */
	static ShadowGameActivity startAfterFocus(AppTestBase pTest) {
		Context app = RuntimeEnvironment.getApplication();
		// Sets firstTime to true so the tutorial appears even if an earlier test marked it as
		// seen.
		app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit().putBoolean("firstTime", true).commit();
		ShadowGameActivity game = pTest.startGame(ShadowGameActivity.MODE_SOLO, false);
		// A tap at the middle of the 800 x 480 screen dismisses the tutorial.
		pTest.host.touch(MotionEvent.ACTION_DOWN, 400, 240);
		pTest.host.touch(MotionEvent.ACTION_UP, 400, 240);
		return game;
	}

	private void startRunningGame() {
		game = startAfterFocus(this);
		assertTrue(host.runUntil(10, () -> game.mGSM.currentState == GameStateManager.GameState.RUNNING));
	}

	/** A released tap at the middle of the shape, which lies in screen coordinates here. */
	private void tap(IAreaShape pShape) {
		float x = pShape.getX() + pShape.getWidth() / 2, y = pShape.getY() + pShape.getHeight() / 2;
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		host.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The text on the same line as the label on the current scene, e.g. the value beside "KILLS:". */
	private String valueBeside(String pLabel) {
		Scene scene = host.engine().getScene();
		// The label may be at any depth, but the value is looked for only among the scene's direct
		// children with exactly the same y. The result is null when nothing matches.
		Text label = findText(scene, pLabel);
		synchronized (Entity.LOCK) {
			for (int i = 0; i < scene.getChildCount(); i++) {
				IEntity child = scene.getChildByIndex(i);
				if (child instanceof Text && child != label && child.getY() == label.getY()) return ((Text) child).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void serverEndGameShowsScoreAndMenuClosesTheScreen() throws Exception {
		startRunningGame();
		// gameServiceChannel is read as a static field, and endGame is called on it as the server
		// would.
		Field channel = NetworkManager.class.getDeclaredField("gameServiceChannel");
		channel.setAccessible(true);
		LinkedHashMap<String, Object> stats = new LinkedHashMap<String, Object>();
		stats.put("totalKills", 7);
		stats.put("totalTime", 3725000L); // 1 h 2 min 5 s: the hour is dropped
		((GameServiceChannel) channel.get(null)).endGame(stats);

		assertTrue(waitForText("SCORE", 2));
		assertEquals("7", valueBeside("KILLS:"));
		assertEquals("02:05", valueBeside("SURVIVAL:"));
		// Tapping MENU on the score scene finishes the game screen.
		tap(findText(host.engine().getScene(), "MENU"));
		assertTrue(host.runUntil(2, game::isFinishing));
	}

	@Test
	public void backOpensThePauseMenuWhichStopsTheGameUntilCancel() {
		startRunningGame();
		LightPlayer me = game.mGSM.mPlayerManager.getMainLightPlayer();
		game.runOnUpdateThread(() -> me.setPlayerVelocity(0.5f, 0));
		host.key(KeyEvent.KEYCODE_BACK);
		// BACK while running sets the pause menu as the game scene's child scene.
		assertSame(game.mMenuScene, game.mGameScene.getChildScene());
		host.run(0.1);
		float x = me.getPixelPositionX();
		host.run(0.3);
		// After 0.1 s to settle, x is unchanged over 0.3 s despite the velocity, so the game is
		// paused.
		assertEquals(x, me.getPixelPositionX(), 0f);

		tap(game.mMenuScene.getMenuItem(ShadowGameActivity.MENU_BACK));
		// Cancel removes the menu, and the player moves more than 5 pixels.
		assertTrue(host.runUntil(1, () -> game.mGameScene.getChildScene() == null && me.getPixelPositionX() > x + 5));
		assertFalse(game.isFinishing());
	}

	@Test
	public void menuKeyOpensBackClosesAndQuitEndsWithNoScore() {
		startRunningGame();
		host.key(KeyEvent.KEYCODE_MENU);
		assertSame(game.mMenuScene, game.mGameScene.getChildScene());
		host.key(KeyEvent.KEYCODE_BACK);
		assertNull(game.mGameScene.getChildScene());
		// A second BACK reopens the menu, so the tap below can reach QUIT.
		host.key(KeyEvent.KEYCODE_BACK);
		tap(game.mMenuScene.getMenuItem(ShadowGameActivity.MENU_QUIT));

		assertTrue(waitForText("SCORE", 2));
		// Quitting shows a zero score and leaves the screen open.
		assertNull(game.mGameScene.getChildScene());
		assertEquals("0", valueBeside("KILLS:"));
		assertEquals("00:00", valueBeside("SURVIVAL:"));
		assertFalse(game.isFinishing());
	}
}
