/*
 * Tests the menu activity on a simulated clock: launchMenu starts it through a launcher intent,
 * hold stops the engine's own thread, and stepTo advances time in 50 ms frames, so each check sees
 * the scene at a known time. The intro test follows a fixed timeline: a splash fades in and out, a
 * title fades and grows in and then rises, and the SOLO and 2 PLAYER labels fade in and pulse. The
 * tap tests press and release on a label and read the next started activity. launchMenu sets
 * mEngine and mScene, so each test must call it before child or tap.
 */
package com.quavalix.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.quavalix.shadows.example.Host;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The menu intro, played on simulated seconds, and the choice of SOLO or 2 PLAYER. */
public class MenuActivityTest extends AppTestBase {
	/**
	 * Set by launchMenu after hold, so only the test's own onUpdate calls move the scene.
	 */
	private Engine mEngine;
	private Scene mScene;

	/** Stops the engine's own thread; from here on the test steps it with simulated seconds. */
	static Engine hold(Engine pEngine) {
		pEngine.stop();
		try {
			// Waits briefly after stopping, before the test starts driving updates by itself.
			Thread.sleep(60);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that a caller can still see the interrupt.
			Thread.currentThread().interrupt();
		}
		return pEngine;
	}

	/** Steps the engine in 50 ms frames until its total time reaches pSeconds. */
	static void stepTo(Engine pEngine, float pSeconds) {
		while (pEngine.getSecondsElapsedTotal() < pSeconds) pEngine.onUpdate(0.05f);
	}

	private void launchMenu(float pSeconds) {
		// A MAIN and LAUNCHER intent aimed at MenuActivity starts the menu the way the launcher
		// icon does.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MenuActivity.class);
		host.launch(launcher);
		mEngine = hold(host.engine());
		mScene = mEngine.getScene();
		// Time starts at 0, so launchMenu(1) runs 20 frames of 50 ms; stepTo stops on the first
		// frame whose total reaches pSeconds, which can overshoot by up to 50 ms.
		stepTo(mEngine, pSeconds);
	}

	private IEntity child(int pIndex) {
		// Gives null instead of throwing when the scene has not added that child yet.
		return pIndex < mScene.getChildCount() ? mScene.getChildByIndex(pIndex) : null;
	}

	private void tap(int pAction, Text pText, float pDx) {
		// Touches the text's centre, shifted horizontally by pDx.
		host.touch(pAction, pText.getX() + pText.getWidth() / 2 + pDx, pText.getY() + pText.getHeight() / 2);
		// One 10 ms frame after the touch keeps the clock almost still between taps.
		mEngine.onUpdate(0.01f);
	}

	@Test
	public void introShowsSplashThenTitleThenPulsingLabels() {
		// At 1 s the splash is the only child and is still fully transparent.
		launchMenu(1);
		IEntity splash = child(0);
		assertEquals(1, mScene.getChildCount());
		assertEquals(0, splash.getAlpha(), 0);
		// The splash fades to about half at 3 s, is fully shown at 5.5 s, falls to half at 7 s and
		// is gone at 8.9 s.
		stepTo(mEngine, 3);
		assertEquals(0.5f, splash.getAlpha(), 0.06f);
		stepTo(mEngine, 5.5f);
		assertEquals(1, splash.getAlpha(), 0);
		stepTo(mEngine, 7);
		assertEquals(0.5f, splash.getAlpha(), 0.06f);
		stepTo(mEngine, 8.9f);
		assertEquals(0, splash.getAlpha(), 0);
		assertEquals(1, mScene.getChildCount());

		// The title is child 1, centred at y = 240 - 50 = 190, barely visible and slightly under
		// full scale.
		stepTo(mEngine, 9.6f);
		IEntity title = child(1);
		float centerY = title.getY();
		assertEquals(240 - 50, centerY, 0);
		assertTrue(title.getAlpha() > 0 && title.getAlpha() < 0.3f && title.getScaleX() > 0.95f && title.getScaleX() < 1);
		stepTo(mEngine, 13.3f);
		assertEquals(1, title.getAlpha(), 0);
		assertEquals(1, title.getScaleX(), 0);
		assertEquals(centerY, title.getY(), 0);
		assertEquals("labels wait for the rise", 2, mScene.getChildCount());

		// By 14.9 s the title has started rising toward 120, and both labels exist but are still
		// transparent.
		stepTo(mEngine, 14.9f);
		assertTrue(title.getY() < centerY && title.getY() > 120);
		Text solo = (Text) child(2), multi = (Text) child(3);
		assertEquals("SOLO", solo.getText().toString());
		assertEquals("2 PLAYER", multi.getText().toString());
		assertEquals(0, solo.getAlpha() + multi.getAlpha(), 0);
		stepTo(mEngine, 15.6f);
		assertEquals(0.57f, solo.getAlpha(), 0.1f);
		stepTo(mEngine, 16.3f);
		assertEquals(120, title.getY(), 0);
		assertTrue(solo.getAlpha() > 0.9f && solo.getAlpha() < 1);
		// The 2 PLAYER label pulses: at 17.2 s it is near 0.8 alpha and 1.05 scale.
		stepTo(mEngine, 17.2f);
		assertEquals(0.8f, multi.getAlpha(), 0.03f);
		assertEquals(1.05f, multi.getScaleX(), 0.01f);
		stepTo(mEngine, 18.4f);
		assertEquals(1, solo.getAlpha(), 0.03f);
		assertEquals(1, solo.getScaleX(), 0.01f);
	}

	@Test
	public void releasedTapOnALabelStartsTheGameInItsMode() {
		// Set before launch so that Network.androidID takes this id.
		Host.setDeviceId("device-menu");
		// At 14 s both labels already exist, so they can be found and tapped.
		launchMenu(14);
		assertEquals("device-menu", Network.androidID);
		Text solo = findText(mScene, "SOLO"), multi = findText(mScene, "2 PLAYER");
		tap(MotionEvent.ACTION_DOWN, solo, 0);
		tap(MotionEvent.ACTION_UP, solo, 0);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShadowGameActivity.class.getName(), started.getComponent().getClassName());
		// SOLO starts the game with PLAY_MODE 2, and 2 PLAYER with 3.
		assertEquals(2, started.getIntExtra(ShadowGameActivity.PLAY_MODE, 0));
		tap(MotionEvent.ACTION_DOWN, multi, 0);
		tap(MotionEvent.ACTION_UP, multi, 0);
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra(ShadowGameActivity.PLAY_MODE, 0));
	}

	@Test
	public void onlyAReleaseInsideALabelStartsAGame() {
		launchMenu(14);
		Text solo = findText(mScene, "SOLO");
		tap(MotionEvent.ACTION_DOWN, solo, 0);
		// The finger moves 150 px right of the SOLO centre, which lies between the labels.
		tap(MotionEvent.ACTION_MOVE, solo, 150);
		assertNull("press alone", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tap(MotionEvent.ACTION_UP, solo, 150);
		assertNull("released between the labels", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
