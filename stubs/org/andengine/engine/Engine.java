// Stand-in for the 2D engine's engine, written for this project: no renderer. It owns the camera,
// the current scene, the update handlers and its own update thread (about 60 updates a second,
// elapsed seconds from System.nanoTime). Each update runs, under Entity.LOCK: the queued
// runnables, the queued touches, the update handlers, the scene tree, the camera's HUD, then the
// camera (chase entity).
package org.andengine.engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class Engine {
	private static final long UPDATE_INTERVAL_NANOS = 1000000000L / 60;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();
	private final ArrayList<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
	private final Object mStateLock = new Object();
	private volatile Scene mScene;
	private volatile boolean mRunning, mDestroyed;
	private Thread mUpdateThread;
	private long mLastTickNanos;
	private float mSecondsElapsedTotal;

	public Engine(final EngineOptions pEngineOptions) {
		this.mEngineOptions = pEngineOptions;
		this.mCamera = pEngineOptions.getCamera();
	}

	public Camera getCamera() { return this.mCamera; }
	public Scene getScene() { return this.mScene; }
	public void setScene(final Scene pScene) { this.mScene = pScene; }
	public TextureManager getTextureManager() { return this.mTextureManager; }
	public FontManager getFontManager() { return this.mFontManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mVertexBufferObjectManager; }
	public float getSecondsElapsedTotal() { return this.mSecondsElapsedTotal; }

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { synchronized (Entity.LOCK) { this.mUpdateHandlers.add(pUpdateHandler); } }
	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) { synchronized (Entity.LOCK) { this.mUpdateHandlers.remove(pUpdateHandler); } }
	public void clearUpdateHandlers() { synchronized (Entity.LOCK) { this.mUpdateHandlers.clear(); } }

	/** Runs pRunnable on the update thread at the start of the next update. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (this.mRunnables) {
			this.mRunnables.add(pRunnable);
		}
	}

	/** Starts (the first time) or resumes the update thread. */
	public void start() {
		synchronized (this.mStateLock) {
			if (this.mDestroyed || this.mRunning) {
				return;
			}
			this.mLastTickNanos = System.nanoTime();
			this.mRunning = true;
			if (this.mUpdateThread == null) {
				this.mUpdateThread = new Thread(this::runUpdateThread, "UpdateThread");
				this.mUpdateThread.setDaemon(true);
				this.mUpdateThread.start();
			}
			this.mStateLock.notifyAll();
		}
	}

	/** Pauses updates; start() resumes them. */
	public void stop() {
		this.mRunning = false;
	}

	/** Ends the update thread for good. */
	public void onDestroy() {
		synchronized (this.mStateLock) {
			this.mDestroyed = true;
			this.mRunning = false;
			this.mStateLock.notifyAll();
		}
	}

	private void runUpdateThread() {
		while (true) {
			final long now;
			final float secondsElapsed;
			synchronized (this.mStateLock) {
				while (!this.mRunning && !this.mDestroyed) {
					try {
						this.mStateLock.wait();
					} catch (final InterruptedException e) {
						return;
					}
				}
				if (this.mDestroyed) {
					return;
				}
				now = System.nanoTime();
				secondsElapsed = (now - this.mLastTickNanos) / 1e9f;
				this.mLastTickNanos = now;
			}
			try {
				this.onUpdate(secondsElapsed);
			} catch (final Throwable t) {
				Debug.e("Engine", "Update failed", t);
			}
			final long sleepNanos = now + UPDATE_INTERVAL_NANOS - System.nanoTime();
			if (sleepNanos > 0) {
				try {
					Thread.sleep(sleepNanos / 1000000, (int) (sleepNanos % 1000000));
				} catch (final InterruptedException e) {
					return;
				}
			}
		}
	}

	/** One update; public so that tests can step the engine by hand. */
	public void onUpdate(final float pSecondsElapsed) {
		synchronized (Entity.LOCK) {
			this.mSecondsElapsedTotal += pSecondsElapsed;
			final Runnable[] runnables;
			synchronized (this.mRunnables) {
				runnables = this.mRunnables.toArray(new Runnable[0]);
				this.mRunnables.clear();
			}
			for (final Runnable runnable : runnables) {
				try {
					runnable.run();
				} catch (final RuntimeException e) {
					Debug.e("Engine", "Update thread runnable failed", e);
				}
			}
			final TouchEvent[] touchEvents;
			synchronized (this.mTouchEvents) {
				touchEvents = this.mTouchEvents.toArray(new TouchEvent[0]);
				this.mTouchEvents.clear();
			}
			for (final TouchEvent touchEvent : touchEvents) {
				try {
					this.onTouchEvent(touchEvent);
				} catch (final RuntimeException e) {
					Debug.e("Engine", "Touch handling failed", e);
				}
			}
			for (final IUpdateHandler handler : this.mUpdateHandlers.toArray(new IUpdateHandler[0])) {
				handler.onUpdate(pSecondsElapsed);
			}
			final Scene scene = this.mScene;
			if (scene != null) {
				scene.onUpdate(pSecondsElapsed);
			}
			final HUD hud = this.mCamera.getHUD();
			if (hud != null) {
				hud.onUpdate(pSecondsElapsed);
			}
			this.mCamera.onUpdate(pSecondsElapsed);
		}
	}

	/** Queues a touch in camera (screen) coordinates; the next update hands it on. */
	public void queueTouchEvent(final TouchEvent pTouchEvent) {
		synchronized (this.mTouchEvents) {
			this.mTouchEvents.add(pTouchEvent);
		}
	}

	/**
	 * Hands a touch in camera (screen) coordinates on at once: the HUD (its child scenes first)
	 * gets it as it is, then the scene with the camera's offset added.
	 */
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		synchronized (Entity.LOCK) {
			final float x = pTouchEvent.getX(), y = pTouchEvent.getY();
			final HUD hud = this.mCamera.getHUD();
			if (hud != null && hud.onSceneTouchEvent(pTouchEvent.copy(x, y))) {
				return true;
			}
			final Scene scene = this.mScene;
			return scene != null && scene.onSceneTouchEvent(pTouchEvent.copy(x + this.mCamera.getXMin(), y + this.mCamera.getYMin()));
		}
	}

	/** Turns a view's MotionEvent into queued TouchEvents, one per pointer concerned, in camera coordinates. */
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		final float scaleX = pView.getWidth() > 0 ? this.mCamera.getWidth() / pView.getWidth() : 1;
		final float scaleY = pView.getHeight() > 0 ? this.mCamera.getHeight() / pView.getHeight() : 1;
		final boolean multiTouch = this.mEngineOptions.getTouchOptions().needsMultiTouch();
		final int action;
		boolean allPointers = false;
		switch (pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				action = TouchEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				action = TouchEvent.ACTION_UP;
				break;
			case MotionEvent.ACTION_MOVE:
				action = TouchEvent.ACTION_MOVE;
				allPointers = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				action = TouchEvent.ACTION_CANCEL;
				allPointers = true;
				break;
			case MotionEvent.ACTION_OUTSIDE:
				action = TouchEvent.ACTION_OUTSIDE;
				break;
			default:
				return false;
		}
		final int first = allPointers ? 0 : pMotionEvent.getActionIndex();
		final int last = allPointers ? pMotionEvent.getPointerCount() - 1 : first;
		for (int i = first; i <= last; i++) {
			final int pointerID = pMotionEvent.getPointerId(i);
			if (multiTouch || pointerID == 0) {
				this.queueTouchEvent(new TouchEvent(action, pMotionEvent.getX(i) * scaleX, pMotionEvent.getY(i) * scaleY, pointerID));
			}
		}
		return true;
	}
}
