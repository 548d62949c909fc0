package com.quavalix.shadows.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the Android host's part for the app under Robolectric: launches activities and keeps them
 * in a back stack, runs the main looper in real time, launches each activity that the app starts
 * by intent, brings the one below back when the top one finishes, delivers touches and keys, and
 * prints activity switches and toasts.
 */
public class Host {
	private final ArrayList<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private int mToastsSeen = ShadowToast.shownToastCount();
	private long mDownTime;

	public static void setDeviceId(String pId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, pId);
	}

	/** Pauses the current activity, then creates, resumes and focuses the one the intent names. */
	public Activity launch(Intent pIntent) {
		if (!mStack.isEmpty()) mStack.get(mStack.size() - 1).pause().stop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(pIntent), pIntent);
		mStack.add(controller);
		// Android focuses the window in the same frame as the resume; the engine's thread waits
		// for it, so that no server answer finds the game without focus.
		synchronized (org.andengine.entity.Entity.LOCK) {
			controller.setup().windowFocusChanged(true);
		}
		log("activity: " + controller.get().getClass().getSimpleName() + (pIntent.getExtras() == null ? "" : " " + pIntent.getExtras()));
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent pIntent) {
		try {
			return (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Activity top() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
	}

	public Engine engine() {
		return ((BaseGameActivity) top()).getEngine();
	}

	/** Runs the main looper for the given real time, doing the host's work as it goes. */
	public void run(double pSeconds) {
		runUntil(pSeconds, () -> false);
	}

	/** Like run, but returns as soon as the condition holds; false if it never did. */
	public boolean runUntil(double pSeconds, BooleanSupplier pCondition) {
		long end = System.nanoTime() + (long) (pSeconds * 1e9);
		while (System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) launch(started);
			while (ShadowToast.shownToastCount() > mToastsSeen) {
				mToastsSeen++;
				log("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (top() != null && top().isFinishing()) {
				mStack.remove(mStack.size() - 1).pause().stop().destroy();
				if (!mStack.isEmpty()) {
					mStack.get(mStack.size() - 1).restart().resume().windowFocusChanged(true);
					log("activity: back to " + top().getClass().getSimpleName());
				}
			}
			if (pCondition.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return pCondition.getAsBoolean();
	}

	/** Sends one MotionEvent (ACTION_DOWN, _MOVE or _UP) at screen pixels to the top activity. */
	public void touch(int pAction, float pX, float pY) {
		long now = SystemClock.uptimeMillis();
		if (pAction == MotionEvent.ACTION_DOWN) mDownTime = now;
		MotionEvent event = MotionEvent.obtain(mDownTime, now, pAction, pX, pY, 0);
		top().dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(int pKeyCode) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pKeyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pKeyCode));
	}

	/** The HUD, the scene and their child scenes, one entity a line, with text, position and visibility. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		synchronized (org.andengine.entity.Entity.LOCK) {
			dump(out, "HUD", engine().getCamera().getHUD());
			dump(out, "scene", engine().getScene());
		}
		return out.toString();
	}

	private static void dump(StringBuilder pOut, String pName, Scene pScene) {
		for (; pScene != null; pScene = pScene.getChildScene(), pName = "child scene") {
			pOut.append(pName).append(": ").append(pScene).append('\n');
			dumpChildren(pOut, pScene, "  ");
		}
	}

	private static void dumpChildren(StringBuilder pOut, IEntity pEntity, String pIndent) {
		for (int i = 0; i < pEntity.getChildCount(); i++) {
			IEntity child = pEntity.getChildByIndex(i);
			pOut.append(pIndent).append(child).append('\n');
			dumpChildren(pOut, child, pIndent + "  ");
		}
	}

	protected void log(String pLine) {
		System.out.println("[host] " + pLine);
	}
}
