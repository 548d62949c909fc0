/*
 * Checks when OnConsoleStatusListener prints statuses. Before each test, System.out goes to a
 * buffer and the listener joins a fresh context's status manager; after the test, System.out is
 * restored. Statuses are added with backdated times, which tests how far back start replays them.
 */
package ch.qos.logback.core.status;

import static org.junit.Assert.*;

import ch.qos.logback.core.ContextBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OnConsoleStatusListenerTest {

	private final PrintStream savedOut = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ContextBase context = new ContextBase();
	private final OnConsoleStatusListener listener = new OnConsoleStatusListener();

	@Before
	public void setUp() {
		listener.setContext(context);
		context.getStatusManager().add(listener);
		// Autoflush is on, so out.toString sees each print as soon as it is made.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(savedOut);
	}

	private void add(String message, long ageMs) {
		InfoStatus s = new InfoStatus(message, this);
		// Setting date back by ageMs makes the status look that old when start compares it with
		// the current time.
		s.date = System.currentTimeMillis() - ageMs;
		context.getStatusManager().add(s);
	}

	@Test
	public void printsLiveEventsOnlyWhileStartedAndZeroRetrospectiveReplaysNothing() {
		add("before-start", 0);
		listener.setRetrospective(0);
		listener.start();
		// A status added before start is not printed, because a retrospective of 0 replays
		// nothing.
		assertEquals("", out.toString());
		add("while-started", 0);
		listener.stop();
		add("after-stop", 0);
		String printed = out.toString();
		assertTrue(printed, printed.contains("while-started"));
		assertFalse(printed, printed.contains("before-start") || printed.contains("after-stop"));
	}

	@Test
	public void startReplaysOnlyStatusesYoungerThanTheRetrospective() {
		add("recent", 100);
		add("old", 400);
		assertEquals("", out.toString());
		// The recent status is 100 ms old, inside 300, so it is printed; the old one is 400 ms
		// old, outside 300, so it is not.
		listener.start(); // default retrospective: 300 ms
		String printed = out.toString();
		assertTrue(printed, printed.contains("recent"));
		assertFalse(printed, printed.contains("old"));
	}

	@Test
	public void theHelperAttachesAStartedListener() {
		ContextBase other = new ContextBase();
		OnConsoleStatusListener.addNewInstanceToContext(other);
		// The test needs no start call, so anything printed here shows the helper left the
		// listener started.
		other.getStatusManager().add(new InfoStatus("attached", this));
		assertTrue(out.toString(), out.toString().contains("attached"));
	}
}
