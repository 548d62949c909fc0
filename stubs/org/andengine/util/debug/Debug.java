// Stand-in for the 2D engine's debug logger, written for this project: levels, and messages
// printed through android.util.Log under the given tag (else "Debug").
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	public enum DebugLevel {
		NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;

		public static final DebugLevel ALL = VERBOSE;

		public boolean isSameOrLessThan(final DebugLevel pDebugLevel) {
			return this.compareTo(pDebugLevel) >= 0;
		}
	}

	private static final String DEFAULT_TAG = "Debug";
	private static volatile DebugLevel sDebugLevel = DebugLevel.VERBOSE;

	public static void setDebugLevel(final DebugLevel pDebugLevel) {
		if (pDebugLevel == null) {
			throw new IllegalArgumentException("pDebugLevel must not be null!");
		}
		sDebugLevel = pDebugLevel;
	}

	private static boolean on(final DebugLevel pLevel) {
		return sDebugLevel.isSameOrLessThan(pLevel);
	}

	public static void v(final String pMessage) {
		v(DEFAULT_TAG, pMessage, null);
	}

	public static void v(final String pTag, final String pMessage) {
		v(pTag, pMessage, null);
	}

	public static void v(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (on(DebugLevel.VERBOSE)) {
			Log.v(pTag, String.valueOf(pMessage), pThrowable);
		}
	}

	public static void d(final String pMessage) {
		d(DEFAULT_TAG, pMessage, null);
	}

	public static void d(final String pTag, final String pMessage) {
		d(pTag, pMessage, null);
	}

	public static void d(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (on(DebugLevel.DEBUG)) {
			Log.d(pTag, String.valueOf(pMessage), pThrowable);
		}
	}

	public static void i(final String pMessage) {
		i(DEFAULT_TAG, pMessage, null);
	}

	public static void i(final String pTag, final String pMessage) {
		i(pTag, pMessage, null);
	}

	public static void i(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (on(DebugLevel.INFO)) {
			Log.i(pTag, String.valueOf(pMessage), pThrowable);
		}
	}

	public static void w(final String pMessage) {
		w(DEFAULT_TAG, pMessage, null);
	}

	public static void w(final String pTag, final String pMessage) {
		w(pTag, pMessage, null);
	}

	public static void w(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (on(DebugLevel.WARNING)) {
			Log.w(pTag, String.valueOf(pMessage), pThrowable);
		}
	}

	public static void e(final String pMessage) {
		e(DEFAULT_TAG, pMessage, null);
	}

	public static void e(final Throwable pThrowable) {
		e(DEFAULT_TAG, String.valueOf(pThrowable), pThrowable);
	}

	public static void e(final String pTag, final String pMessage) {
		e(pTag, pMessage, null);
	}

	public static void e(final String pTag, final String pMessage, final Throwable pThrowable) {
		if (on(DebugLevel.ERROR)) {
			Log.e(pTag, String.valueOf(pMessage), pThrowable);
		}
	}
}
