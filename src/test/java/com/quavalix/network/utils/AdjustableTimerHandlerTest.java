/*
 * Tests AdjustableTimerHandler scheduling with a task that counts its runs. With autoReset the
 * task runs at once and repeats, a one-shot waits its delay, a reset replaces the schedule, and
 * the immediate reset repeats at its own period. Every handler made by the helper is cancelled
 * after each test so that no timer thread keeps counting into the next test.
 */
package com.quavalix.network.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class AdjustableTimerHandlerTest {

	private final AtomicInteger runs = new AtomicInteger();
	private final List<AdjustableTimerHandler> handlers = new ArrayList<>();

	private AdjustableTimerHandler handler(long ms, boolean autoReset) {
		AdjustableTimerHandler h = new AdjustableTimerHandler(ms, autoReset, runs::incrementAndGet);
		handlers.add(h);
		return h;
	}

	@After
	public void tearDown() {
		for (AdjustableTimerHandler h : handlers) {
			h.cancel();
		}
	}

	@Test
	public void autoResetRunsAtOnceAndRepeatsUntilCancelledThenCanStartAgain() throws Exception {
		AdjustableTimerHandler h = handler(25, true);
		h.start();
		Thread.sleep(150);
		h.cancel();
		int n = runs.get();
		// A 25 ms period over 150 ms allows about six runs; at least three leaves room for
		// scheduling delay.
		assertTrue("runs: " + n, n >= 3);
		Thread.sleep(80);
		// No run happens after cancel.
		assertEquals(n, runs.get());

		h.changeTimerMilliSeconds(5000);
		h.start(); // the cancelled Timer was swapped for a new one; the first run is immediate
		// Polls for up to 500 ms for the immediate first run; the 5000 ms period rules out a
		// second run.
		for (int i = 0; i < 50 && runs.get() == n; i++) {
			Thread.sleep(10);
		}
		assertEquals(n + 1, runs.get());
	}

	@Test
	public void oneShotRunsOnceAfterTheDelay() throws Exception {
		handler(100, false).start();
		Thread.sleep(30);
		assertEquals(0, runs.get());
		Thread.sleep(200);
		assertEquals(1, runs.get());
	}

	@Test
	public void resetCancelsTheOldScheduleAndStartsWithTheNewPeriod() throws Exception {
		AdjustableTimerHandler h = handler(300, false);
		h.start();
		h.resetTimerMilliSeconds(150); // the 300 ms run is dropped, a 150 ms one-shot starts
		Thread.sleep(60);
		assertEquals(0, runs.get());
		// By 400 ms the one-shot has run once at 150 ms and does not repeat.
		Thread.sleep(340);
		assertEquals(1, runs.get());
	}

	@Test
	public void immediateResetRepeatsEvenForOneShotAndKeepsTheStoredPeriod() throws Exception {
		AdjustableTimerHandler h = handler(200, false);
		h.callImmediateResetTimerMilliSeconds(20);
		Thread.sleep(110);
		h.cancel();
		int n = runs.get();
		// A 20 ms period over 110 ms allows about five runs, even though autoReset is false.
		assertTrue("runs: " + n, n >= 3);
		h.start(); // one-shot on the stored 200 ms, not on 20 ms
		Thread.sleep(80);
		// 80 ms is less than the stored 200 ms, so nothing has run yet.
		assertEquals(n, runs.get());
	}
}
