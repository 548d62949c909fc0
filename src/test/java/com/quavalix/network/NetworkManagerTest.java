/*
 * Tests NetworkManager in two ways. A real GameServer on a free port serves the lobby paths, and a
 * recording Bridge whose service proxies log "service.method" serves the timer and retry-limit
 * cases. Connection state is static in NetworkManager, so each test clears it by reflection and
 * points bridge.host and bridge.port at the server; the class puts these properties back at the
 * end. Game events reach a proxy that records method names, and a subclass collects latency
 * traces.
 */
package com.quavalix.network;

import static org.junit.Assert.*;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.quavalix.network.connection.GameControllerCallback;
import com.quavalix.network.connection.GameRedirectorCallback;
import com.quavalix.network.connection.GameServiceCallback;
import com.quavalix.network.utils.AdjustableTimerHandler;
import com.telteto.bridge.Bridge;
import com.telteto.bridge.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

public class NetworkManagerTest {
	private static GameServer sServer;
	private static String sHost, sPort;
	/**
	 * The lists are copy-on-write because callbacks add to them from other threads while the test
	 * thread reads them.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final List<LinkedHashMap> traces = new CopyOnWriteArrayList<LinkedHashMap>();
	private NetworkManager nm;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server take a free port, and getPort reports which one it took.
		sServer = new GameServer(0).start();
		sServer.setQuiet(true);
		// The earlier values are kept for stopServer; an unset property comes back as "".
		sHost = System.getProperty("bridge.host", "");
		sPort = System.getProperty("bridge.port", "");
	}

	@AfterClass
	public static void stopServer() {
		sServer.stop();
		System.setProperty("bridge.host", sHost);
		System.setProperty("bridge.port", sPort);
	}

	@Before
	public void setUp() throws Exception {
		System.setProperty("bridge.host", "127.0.0.1");
		System.setProperty("bridge.port", String.valueOf(sServer.getPort()));
		// connection state is static: start each test without an earlier test's bridge and proxies
		for (String name : new String[] {"bridge", "gameService", "gameRedirector", "connectGameRedirectorCallback", "connectGameControllerCallback"}) {
			field(name).set(null, null);
		}
		// dev-n is the name the server prints with each event, as the log check below expects.
		nm = new NetworkManager("key", "dev-n", true, false) {
			@Override
			protected void receiveLatencyTrace(LinkedHashMap pState) {
				super.receiveLatencyTrace(pState);
				traces.add(pState);
			}
		};
		// Each callback call is recorded by method name, with ":" and the first argument appended
		// when that argument is a String, for example "connectionFailed:Failed to connect to
		// redirector".
		nm.setGameEventCallback((GameEventCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GameEventCallback.class},
				(p, m, a) -> events.add(m.getName() + (a != null && a.length > 0 && a[0] instanceof String ? ":" + a[0] : ""))));
		nm.setGameStateCommand(new GameStateCommand() {
			public LinkedHashMap getCurrentState() { return new LinkedHashMap(); }
			public LinkedHashMap getCurrentLobbyState() { return null; }
			public boolean isLobbyReady() { return false; } // stay in the lobby
		});
	}

	@After
	public void tearDown() {
		// Disconnecting stops timers and clears the static bridge so that nothing carries into the
		// next test.
		nm.disconnect();
	}

	private static Field field(String pName) throws Exception {
		Field f = NetworkManager.class.getDeclaredField(pName);
		f.setAccessible(true);
		return f;
	}

	/** A bridge that never connects and records each call as "service.method". */
	private Bridge recordingBridge() {
		return new Bridge("key", "none", 0) {
			@Override
			public <T> T getService(String pName, Class<T> pType) {
				return pType.cast(Proxy.newProxyInstance(pType.getClassLoader(), new Class<?>[] {pType}, (p, m, a) -> calls.add(pName + "." + m.getName())));
			}
		};
	}

	private int count(String pCall) {
		return Collections.frequency(calls, pCall);
	}

	private static boolean waitFor(double pSeconds, BooleanSupplier pCondition) throws InterruptedException {
		// Polls the condition every 10 ms and gives up once the deadline passes.
		for (long end = System.nanoTime() + (long) (pSeconds * 1e9); !pCondition.getAsBoolean(); Thread.sleep(10)) {
			if (System.nanoTime() > end) return false;
		}
		return true;
	}

	private void connectToLobby(int pTimes) throws InterruptedException {
		nm.connect(false, true);
		// This waits for the count to reach exactly pTimes, so a second connect in the same test
		// waits for its own event.
		assertTrue(waitFor(5, () -> Collections.frequency(events, "connectedToWaitingGame") == pTimes));
	}

	@Test
	public void eventAndLatencyTraceReachTheServerAndTheTraceComesBackTimed() throws Exception {
		connectToLobby(1);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(log, true));
		// Quiet is turned off so the server prints the event line that the check below searches
		// for.
		sServer.setQuiet(false);
		try {
			nm.sendEvent("hit", 7, "x");
			assertTrue(waitFor(2, () -> log.toString().contains("event hit from dev-n: {args=[7, x], timestamp=")));
		} finally {
			sServer.setQuiet(true);
			System.setOut(out);
		}

		long sent = System.nanoTime();
		nm.sendLatencyTrace();
		assertTrue(waitFor(2, () -> !traces.isEmpty()));
		long roundTrip = (System.nanoTime() - sent) / 1000000L;
		List<Number> stamps = (List<Number>) traces.get(0).get("timestamps");
		// The trace comes back with two stamps, and the second is the elapsed milliseconds.
		assertEquals(2, stamps.size());
		long elapsed = stamps.get(1).longValue();
		// The elapsed time cannot exceed the round trip measured here, and it cannot be negative.
		assertTrue(elapsed + " ms of " + roundTrip, elapsed >= 0 && elapsed <= roundTrip);
		assertFalse(events.toString(), events.toString().contains("connectionFailed")); // no error back
	}

	@Test
	public void logLevelSwitchesTheRootLoggerForEveryLogger() {
		Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
		nm.setLogLevel(true);
		// Setting the level on the root reaches a logger with no level of its own, so ALL turns on
		// trace and OFF turns off even error.
		assertEquals(Level.ALL, root.getLevel());
		assertTrue(LoggerFactory.getLogger("some.other.Logger").isTraceEnabled());
		nm.setLogLevel(false);
		assertEquals(Level.OFF, root.getLevel());
		assertFalse(LoggerFactory.getLogger("some.other.Logger").isErrorEnabled());
	}

	@Test
	public void disconnectThenConnectReachesTheLobbyAgain() throws Exception {
		connectToLobby(1);
		nm.disconnect();
		// Disconnecting clears the static bridge, so the next connect builds a new one.
		assertNull(field("bridge").get(null));
		connectToLobby(2);
		assertFalse(events.toString(), events.toString().contains("connectionFailed"));
	}

	@Test
	public void theRedirectorGetsACallbackWhenOnlyTheControllerHasOne() throws Exception {
		field("connectGameControllerCallback").set(null, new GameControllerCallback(nm));
		// Only the controller callback exists before connect, and the lobby must still be reached.
		connectToLobby(1);
	}

	@Test
	public void setTimerIntervalChangesHowOftenTheStateIsSent() throws Exception {
		NetworkManager.bridge = recordingBridge();
		nm.connectToGame("g1");
		nm.setTimerInterval(100);
		nm.updateBridgeTimestamp();
		nm.startUpdates();
		Thread.sleep(550);
		// At 100 ms over 550 ms, about five updates fit; at least four leaves room for timer
		// jitter.
		assertTrue(calls.toString(), count("g1_service.userUpdate") >= 4);
	}

	@Test
	public void gameRetriesFallBackToTheControllerWhoseRetriesEndInConnectionFailed() {
		NetworkManager.bridge = recordingBridge();
		NetworkManager.setServerName("ctl");
		GameServiceCallback game = new GameServiceCallback(nm);
		GameControllerCallback controller = new GameControllerCallback(nm);
		nm.connectToGame("g1");
		for (int i = 0; i < 8; i++) game.connectionFailure();
		// One connect from connectToGame plus eight retries makes 9.
		assertEquals(9, count("g1_service.connect"));
		assertEquals(0, count("ctl.connectGame"));
		game.connectionFailure(); // the ninth retry asks the controller
		controller.connectToGame("g1"); // the same game stays past its limit: the controller again
		assertEquals(9, count("g1_service.connect"));
		// The ninth failure and the repeated g1 request each ask the controller once, so there are
		// 2 controller calls and still 9 game connects.
		assertEquals(2, count("ctl.connectGame"));
		controller.connectToGame("g2"); // another game starts its own count
		assertEquals(1, count("g2_service.connect"));

		for (int i = 0; i < 18; i++) controller.connectionFailure();
		// Adding 18 retries to the 2 earlier controller calls makes 20.
		assertEquals(20, count("ctl.connectGame"));
		assertTrue(events.isEmpty());
		controller.connectionFailure();
		// The 19th failure makes no further call and reports connectionFailed instead.
		assertEquals(20, count("ctl.connectGame"));
		assertEquals(Collections.singletonList("connectionFailed:Failed to connect to game controller"), events);

		nm.disconnect(); // resets the counters
		NetworkManager.bridge = recordingBridge();
		controller.connectionFailure();
		// With the counters cleared, one failure retries again, making 21 in all.
		assertEquals(21, count("ctl.connectGame"));
	}

	@Test
	public void redirectorRetriesEndInConnectionFailedAndItsSilenceDisconnects() throws Exception {
		NetworkManager.bridge = recordingBridge();
		GameRedirectorCallback redirector = new GameRedirectorCallback(nm);
		nm.connectRedirector();
		for (int i = 0; i < 4; i++) redirector.connectionFailure();
		// One connect plus four retries makes 5, and the fifth failure stops with
		// connectionFailed.
		assertEquals(5, count("QuavalixGameRedirector.connectServer"));
		assertTrue(events.isEmpty());
		redirector.connectionFailure();
		assertEquals(5, count("QuavalixGameRedirector.connectServer"));
		assertEquals(Collections.singletonList("connectionFailed:Failed to connect to redirector"), events);

		// the 10 s limit with the check every 50 ms and the attempt's stamp moved back 9 s
		nm.disconnect();
		NetworkManager.bridge = recordingBridge();
		events.clear();
		((AdjustableTimerHandler) field("redirectorTimerHandler").get(nm)).changeTimerMilliSeconds(50);
		nm.connectRedirector();
		Field stamp = field("redirectorTimeStamp");
		// Moving the stamp back 9 s (9,000,000,000 ns) leaves about 1 s before the 10 s limit,
		// which the 50 ms check then catches.
		stamp.set(nm, stamp.getLong(nm) - 9000000000L);
		Thread.sleep(300);
		// After 300 ms the limit has not yet been reached.
		assertTrue(events.isEmpty());
		assertTrue(waitFor(2, () -> events.contains("disconnectedGame")));
		Thread.sleep(300); // the disconnect stopped the check
		assertEquals(Collections.singletonList("disconnectedGame"), events);
	}
}
