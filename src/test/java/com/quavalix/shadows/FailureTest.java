/*
 * Tests the game screen's failure and exit paths: no server listening, leaving before the scene
 * exists, a server that stops talking, and leaving while connected. The tests that change the
 * bridge port or the shared server's logging restore them in finally blocks, because later tests
 * reuse that one server.
 */
package com.quavalix.shadows;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.telteto.bridge.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FailureTest extends AppTestBase {

	@After
	public void leave() {
		if (host.top() != null) host.top().finish();
		host.run(0.2);
	}

	@Test
	public void noServerToastsAndClosesTheScreen() throws Exception {
		Network.mNetworkManager.disconnect(); // a bridge left by an earlier game would be reused
		int port;
		// Binding port 0 and then closing the socket gives a port where nothing listens.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("bridge.port", String.valueOf(port));
		int toasts = ShadowToast.shownToastCount();
		try {
			ShadowGameActivity game = startGame(ShadowGameActivity.MODE_SOLO, true);
			assertTrue(host.runUntil(5, () -> game.isFinishing() && ShadowToast.shownToastCount() > toasts));
			host.run(0.3);
			assertEquals(toasts + 1, ShadowToast.shownToastCount()); // reported once, after the one retry
			assertEquals("Connection Failed. Please Try Again.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Points the bridge back at the shared server for later tests.
			System.setProperty("bridge.port", String.valueOf(sServer.getPort()));
		}
	}

	@Test
	public void leavingBeforeTheSceneIsBuiltStopsQuietly() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShadowGameActivity.class).putExtra(ShadowGameActivity.PLAY_MODE, ShadowGameActivity.MODE_SOLO);
		// Created, started and stopped with no frames run, the screen never builds a state
		// manager.
		assertTrue(Robolectric.buildActivity(ShadowGameActivity.class, intent).create().start().stop().get().mGSM == null);
	}

	@Test
	public void silentServerEndsTheGameAsDisconnectedAfterTenSeconds() throws Exception {
		EndAndPauseTest.startAfterFocus(this);
		assertTrue(waitForText("Game Starting", 8)); // the server's last word until it ticks 3 s later
		// Queues a task on the server's loop executor that blocks for up to 20 s, so the server
		// sends nothing until released.
		Field loop = GameServer.class.getDeclaredField("loop");
		loop.setAccessible(true);
		CountDownLatch release = new CountDownLatch(1);
		((ExecutorService) loop.get(sServer)).execute(() -> {
			try {
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		long silentFrom = System.nanoTime();
		try {
			assertTrue(waitForText("SURVIVAL", 16));
			// The score appears only after more than ten seconds (10^10 ns) of silence.
			assertTrue(System.nanoTime() - silentFrom > 10000000000L);
			assertNotNull(findText(host.engine().getScene(), "00:00"));
		} finally {
			// Releases the loop so the shared server runs again for later tests.
			release.countDown();
		}
	}

	@Test
	public void leavingWhileConnectedStopsAndTheServerRemovesThePlayer() {
		ShadowGameActivity game = EndAndPauseTest.startAfterFocus(this);
		assertTrue(waitForText("Game Starting", 8));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		// With quiet off, the server writes its disconnect line to the captured System.out.
		sServer.setQuiet(false);
		try {
			host.key(KeyEvent.KEYCODE_BACK); // not running yet: BACK leaves the screen
			assertTrue(host.runUntil(3, () -> host.top() == null && log.toString().contains(DEVICE_ID + " disconnected")));
		} finally {
			sServer.setQuiet(true);
			System.setOut(out);
		}
		assertTrue(game.mGSM.isStopped());
	}
}
