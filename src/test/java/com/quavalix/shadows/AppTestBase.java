package com.quavalix.shadows;

import android.content.Context;
import android.content.Intent;

import com.quavalix.shadows.example.Host;
import com.telteto.bridge.server.GameServer;

import java.io.IOException;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs the app under Robolectric on an 800 x 480 display, with the example's host and one game
 * server for the whole test JVM: NetworkManager keeps its redirector proxy on the first bridge's
 * connection for the life of the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppTestBase {
	protected static final String DEVICE_ID = "device-test";
	protected static GameServer sServer;
	protected Host host = new Host();

	@Before
	public void startServer() throws IOException {
		if (sServer == null) {
			sServer = new GameServer(0);
			sServer.setQuiet(true);
			sServer.start();
		}
		System.setProperty("bridge.host", "127.0.0.1");
		System.setProperty("bridge.port", String.valueOf(sServer.getPort()));
		Host.setDeviceId(DEVICE_ID);
		Network.initializeNetwork(DEVICE_ID);
	}

	/** Starts the game screen in the given mode; with pTutorialSeen the first-launch tutorial is skipped. */
	protected ShadowGameActivity startGame(int pMode, boolean pTutorialSeen) {
		Context app = RuntimeEnvironment.getApplication();
		if (pTutorialSeen) {
			app.getSharedPreferences(app.getString(R.string.preferences), Context.MODE_PRIVATE).edit().putBoolean("firstTime", false).commit();
		}
		return (ShadowGameActivity) host.launch(new Intent(app, ShadowGameActivity.class).putExtra(ShadowGameActivity.PLAY_MODE, pMode));
	}

	/** Runs the host until a visible Text starting with pPrefix is on screen, at most pSeconds. */
	protected boolean waitForText(String pPrefix, double pSeconds) {
		return host.runUntil(pSeconds, () -> findText(host.engine().getScene(), pPrefix) != null);
	}

	protected static Text findText(IEntity pEntity, String pPrefix) {
		synchronized (org.andengine.entity.Entity.LOCK) {
			for (int i = 0; pEntity != null && i < pEntity.getChildCount(); i++) {
				IEntity child = pEntity.getChildByIndex(i);
				if (child instanceof Text && child.isVisible() && ((Text) child).getText().toString().startsWith(pPrefix)) return (Text) child;
				Text found = findText(child, pPrefix);
				if (found != null) return found;
			}
		}
		return null;
	}
}
