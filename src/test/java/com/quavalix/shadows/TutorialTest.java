/*
 * Tests the tutorial on the game screen: the first launch shows a touchable tutorial sprite and a
 * blinking hint, and a completed tap removes both and shows the loading text. After that launch
 * the firstTime preference is false, so a later launch skips the tutorial. Time is driven through
 * MenuActivityTest's hold and stepTo.
 */
package com.quavalix.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The tutorial on the first launch of the game screen, straight to loading later. */
public class TutorialTest extends AppTestBase {

	/**
	 * The tutorial counts as shown when a Sprite child is also registered as a touch area of the
	 * scene.
	 */
	private static boolean tutorialShown(Scene pScene) {
		for (int i = 0; i < pScene.getChildCount(); i++) {
			if (pScene.getChildByIndex(i) instanceof Sprite && pScene.getTouchAreas().contains(pScene.getChildByIndex(i))) return true;
		}
		return false;
	}

	/**
	 * Loading means no tutorial sprite, no hint, and both the "Loading..." and "Lobby" texts
	 * present.
	 */
	private static void assertLoading(Scene pScene) {
		assertFalse(tutorialShown(pScene));
		assertNull(findText(pScene, "Click to continue"));
		assertNotNull(findText(pScene, "Loading..."));
		assertNotNull(findText(pScene, "Lobby"));
	}

	@Test
	public void releasedTapRemovesTheBlinkingTutorialAndStartsLoading() {
		startGame(2, false);
		Engine engine = MenuActivityTest.hold(host.engine());
		Scene lobby = engine.getScene();
		Text hint = findText(lobby, "Click to continue ...");
		assertTrue(tutorialShown(lobby));
		assertNull(findText(lobby, "Loading"));
		// The hint blinks: half alpha at 0.5 s, fully shown at 2.2 s, and at half alpha again at
		// 3.5 s.
		MenuActivityTest.stepTo(engine, 0.5f);
		assertEquals(0.5f, hint.getAlpha(), 0.06f);
		MenuActivityTest.stepTo(engine, 2.2f);
		assertEquals(1, hint.getAlpha(), 0);
		MenuActivityTest.stepTo(engine, 3.5f);
		assertEquals("blinks again", 0.5f, hint.getAlpha(), 0.06f);

		host.touch(MotionEvent.ACTION_DOWN, 400, 240);
		// A 1 ms frame after each touch leaves the blink timing almost unchanged.
		engine.onUpdate(0.001f);
		assertTrue("a press alone keeps it", tutorialShown(lobby));
		host.touch(MotionEvent.ACTION_UP, 400, 240);
		engine.onUpdate(0.001f);
		assertLoading(lobby);
	}

	@Test
	public void laterLaunchGoesStraightToLoading() {
		startGame(2, false);
		MenuActivityTest.hold(host.engine());
		Context app = RuntimeEnvironment.getApplication();
		// The first launch has already cleared firstTime, and a missing key reads as true.
		assertFalse(app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).getBoolean("firstTime", true));
		ShadowGameActivity later;
		synchronized (Entity.LOCK) {
			// Holds the engine's thread off the loading timer, which would replace "Loading...".
			later = startGame(2, false);
			assertLoading(later.getEngine().getScene());
			// Stopped while the lock is still held, so the loading timer cannot run before the
			// check above.
			later.getEngine().stop();
		}
		later.finish();
		host.run(0.1);
	}
}
