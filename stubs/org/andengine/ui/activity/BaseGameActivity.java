// Stand-in for the 2D engine's game activity, written for this project: no renderer. On the
// first resume it asks for the engine options and the engine, runs onCreateResources ->
// onCreateScene -> onPopulateScene through their callbacks, sets the scene and starts the
// engine's update thread. onPause pauses the engine, a later onResume resumes it, onDestroy ends
// it. The content view is a plain View filling the window; its touches go to the engine.
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.IGameInterface;

public abstract class BaseGameActivity extends Activity implements IGameInterface {
	protected Engine mEngine;
	private View mRenderView;
	private boolean mGameCreationStarted, mGameCreated, mGamePaused = true;

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		this.mRenderView = new RenderView(this);
		this.setContentView(this.mRenderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mGamePaused = false;
		if (!this.mGameCreationStarted) {
			this.mGameCreationStarted = true;
			this.onCreateGame();
		} else if (this.mGameCreated) {
			this.mEngine.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mGamePaused = true;
		if (this.mEngine != null) {
			this.mEngine.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.mEngine != null) {
			this.mEngine.onDestroy();
		}
	}

	private void onCreateGame() {
		this.mEngine = this.onCreateEngine(this.onCreateEngineOptions());
		call(() -> this.onCreateResources(() -> call(() -> this.onCreateScene(this::onSceneCreated))));
	}

	private void onSceneCreated(final Scene pScene) {
		this.mEngine.setScene(pScene);
		call(() -> this.onPopulateScene(pScene, () -> {
			this.mGameCreated = true;
			if (!this.mGamePaused) {
				this.mEngine.start();
			}
		}));
	}

	private interface Step {
		void run() throws Exception;
	}

	private static void call(final Step pStep) {
		try {
			pStep.run();
		} catch (final RuntimeException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True once the game is created and while the activity is resumed. */
	public boolean isGameRunning() {
		return this.mGameCreated && !this.mGamePaused;
	}

	public Engine getEngine() { return this.mEngine; }
	public TextureManager getTextureManager() { return this.mEngine.getTextureManager(); }
	public FontManager getFontManager() { return this.mEngine.getFontManager(); }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return this.mEngine.getVertexBufferObjectManager(); }

	public void runOnUpdateThread(final Runnable pRunnable) {
		this.mEngine.runOnUpdateThread(pRunnable);
	}

	private final class RenderView extends View {
		RenderView(final Context pContext) {
			super(pContext);
			this.setFocusable(true);
		}

		@Override
		public boolean onTouchEvent(final MotionEvent pMotionEvent) {
			final Engine engine = BaseGameActivity.this.mEngine;
			return engine != null && engine.onTouch(this, pMotionEvent);
		}
	}
}
