package com.quavalix.shadows;

import static org.junit.Assert.assertTrue;

import com.quavalix.network.connection.GameServiceClient;
import com.telteto.bridge.Bridge;
import com.telteto.bridge.BridgeObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;

/** Game-screen helpers for the flow tests: a held launch, a running game, a teammate over a raw bridge. */
abstract class FlowBase extends AppTestBase {
	static final String MATE_ID = "device-mate";
	ShadowGameActivity game;
	GameStateManager gsm;
	PlayerManager pm;
	Teammate mate;

	ShadowGameActivity launch(int pMode) {
		game = startGame(pMode, true);
		gsm = game.mGSM;
		pm = gsm.mPlayerManager;
		return game;
	}

	void solo() {
		launch(ShadowGameActivity.MODE_SOLO);
		assertTrue(host.runUntil(8, () -> gsm.currentState == GameStateManager.GameState.RUNNING));
	}

	void duo() throws Exception {
		launch(ShadowGameActivity.MODE_2_PLAYER);
		assertTrue(waitForText("Waiting for Teammate", 3));
		mate = new Teammate(gameName());
		mate.service.lobbyUpdate(MATE_ID, map("ready", true, "options", null), 0);
		assertTrue(host.runUntil(8, () -> gsm.currentState == GameStateManager.GameState.RUNNING));
	}

	/** The game the app joined: the server serves it as name + "_service". */
	static String gameName() throws Exception {
		Field f = Network.mNetworkManager.getClass().getDeclaredField("mGameInstanceName");
		f.setAccessible(true);
		return (String) f.get(Network.mNetworkManager);
	}

	@After
	public void leave() {
		if (mate != null) mate.service.disconnect(MATE_ID, mate);
		if (game != null) {
			game.finish();
			host.run(0.3);
		}
	}

	/** Runs pCall on the engine's update thread (after the runnables queued before it) and returns its result. */
	<T> T onUpdate(Callable<T> pCall) {
		AtomicReference<Object> result = new AtomicReference<Object>();
		game.runOnUpdateThread(() -> {
			try {
				result.set(pCall.call());
			} catch (Exception e) {
				result.set(e);
			}
		});
		assertTrue(host.runUntil(2, () -> result.get() != null));
		if (result.get() instanceof Exception) throw new AssertionError(result.get());
		@SuppressWarnings("unchecked") T t = (T) result.get();
		return t;
	}

	static LinkedHashMap<String, Object> map(Object... pKeyValues) {
		LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pKeyValues.length; i += 2) m.put((String) pKeyValues[i], pKeyValues[i + 1]);
		return m;
	}

	/** A second player on its own bridge: the game's callback and channel in one object. */
	public static class Teammate implements BridgeObject {
		final GameServiceClient service;
		volatile Map<?, ?> state;
		final ArrayList<String> removed = new ArrayList<String>();

		Teammate(String pGame) throws Exception {
			Bridge bridge = new Bridge("test-key", "127.0.0.1", sServer.getPort());
			bridge.connect();
			service = bridge.getService(pGame + "_service", GameServiceClient.class);
			service.connect(this, this, MATE_ID, map());
		}

		public void connectionAccepted(Boolean pWaiting, Integer pInterval) {}
		public void connectionFailure() {}
		public void updateLobbyState(LinkedHashMap pLobby) {}
		public void startGame(Number pCountdown, LinkedHashMap pInitial) {}
		public void updateState(LinkedHashMap pState) { state = pState; }
		public void removePlayer(String pId) { synchronized (removed) { removed.add(pId); } }
		public void endGame(LinkedHashMap pStats) {}

		/** The entry with pKey = pId in the last state's user_state list pList, or null. */
		Map<?, ?> entry(String pList, String pKey, String pId) {
			Map<?, ?> s = state;
			if (s == null) return null;
			for (Object o : (java.util.List<?>) ((Map<?, ?>) s.get("user_state")).get(pList)) {
				if (pId.equals(((Map<?, ?>) o).get(pKey))) return (Map<?, ?>) o;
			}
			return null;
		}

		/** Where the server has the player pId: its movement_state entry's loc.p. */
		Map<?, ?> position(String pId) {
			Map<?, ?> s = state;
			for (Object o : (java.util.List<?>) s.get("movement_state")) {
				if (pId.equals(((Map<?, ?>) o).get("uuid"))) return (Map<?, ?>) ((Map<?, ?>) ((Map<?, ?>) o).get("loc")).get("p");
			}
			return null;
		}
	}
}
