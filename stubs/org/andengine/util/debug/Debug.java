// Stand-in for the 2D engine's debug logger, written for this project: levels, and messages
// printed through android.util.Log under the given tag (else "Debug").
package org.andengine.util.debug;

import android.util.Log;

/**
 * Prints only when the set level is at or past the call's level, so NONE silences all and VERBOSE,
 * the default, passes everything.
 */
public class Debug {
	public enum DebugLevel {
		NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE;

		public static final DebugLevel ALL = VERBOSE;
	}

	private static final String DEFAULT_TAG = "Debug";
	private static volatile DebugLevel sDebugLevel = DebugLevel.VERBOSE;

	public static void setDebugLevel(final DebugLevel pDebugLevel) {
		sDebugLevel = pDebugLevel;
	}

	private static void log(final DebugLevel pLevel, final int pPriority, final String pTag, final String pMessage, final Throwable pThrowable) {
		if (sDebugLevel.compareTo(pLevel) >= 0) {
			Log.println(pPriority, pTag, pThrowable == null ? String.valueOf(pMessage) : pMessage + "\n" + Log.getStackTraceString(pThrowable));
		}
	}

	public static void v(final String pTag, final String pMessage) {
		log(DebugLevel.VERBOSE, Log.VERBOSE, pTag, pMessage, null);
	}

	public static void d(final String pMessage) {
		d(DEFAULT_TAG, pMessage);
	}

	public static void d(final String pTag, final String pMessage) {
		log(DebugLevel.DEBUG, Log.DEBUG, pTag, pMessage, null);
	}

	public static void e(final String pMessage) {
		e(DEFAULT_TAG, pMessage, null);
	}

	public static void e(final String pTag, final String pMessage) {
		e(pTag, pMessage, null);
	}

	public static void e(final String pTag, final String pMessage, final Throwable pThrowable) {
		log(DebugLevel.ERROR, Log.ERROR, pTag, pMessage, pThrowable);
	}
}
