/*
 * Runs one Runnable on a java.util.Timer thread. It repeats with a fixed delay when auto-reset is
 * set, or runs once after the delay otherwise. start() reads the period field, and the reset
 * methods cancel the current Timer and create a new one before scheduling.
 */
package com.quavalix.network.utils;

import java.util.Timer;
import java.util.TimerTask;

public class AdjustableTimerHandler {

	private Timer mTimer;
	private long timerMilliSeconds;
	private boolean mAutoReset = true;
	private Runnable mTimerRunnable;

	public AdjustableTimerHandler(long pTimerMilliSeconds, boolean pAutoReset,
			Runnable pTimerRunnable) {
		mTimer = new Timer();
		this.mTimerRunnable = pTimerRunnable;
		mAutoReset = pAutoReset;
		timerMilliSeconds = pTimerMilliSeconds;
	}

	/**
	 * Affects only the next start(); a task that is already scheduled keeps its old period.
	 */
	public void changeTimerMilliSeconds(long pTimerMilliSeconds) {
		timerMilliSeconds = pTimerMilliSeconds;
	}

	public void resetTimerMilliSeconds(long pTimerMilliSeconds) {
		timerMilliSeconds = pTimerMilliSeconds;
		mTimer.cancel();
		// a cancelled Timer cannot schedule again
		mTimer = new Timer();
		this.start();
	}
	/**
	 * Runs the task at once and then every pTimerMilliSeconds, repeating even when mAutoReset is
	 * false. The stored timerMilliSeconds is left unchanged.
	 */
	public void callImmediateResetTimerMilliSeconds(long pTimerMilliSeconds) {
		mTimer.cancel();
		mTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mTimerRunnable.run();
			}
		};
		mTimer.schedule(timerTask, 0, pTimerMilliSeconds); 
	}
	public void cancel() {
		mTimer.cancel();
		mTimer.purge();
		mTimer = new Timer();
	}
	public void start() {
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				mTimerRunnable.run();
			}
		};

		// start() does not cancel first, so a second call without cancel() adds another task to
		// the same Timer.
		if (mAutoReset)
			mTimer.schedule(timerTask, 0, timerMilliSeconds);
		else
			mTimer.schedule(timerTask, timerMilliSeconds);
	}

}
