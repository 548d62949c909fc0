/*
 * Drives the app through Host from one JUnit test. It sets the device id from device.id, with
 * device-a as the default, and launches MenuActivity from a launcher intent. It then splits
 * device.script on semicolons and runs the steps in order, giving the looper 0.05 s after each
 * one.
 */
package com.quavalix.shadows.example;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quavalix.shadows.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its launcher would, on an 800 x 480 landscape display, and plays the script
 * in the system property device.script (see README.md). Run it with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RunApp {
	@Test
	public void run() {
		Host host = new Host();
		Host.setDeviceId(System.getProperty("device.id", "device-a"));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MenuActivity.class);
		host.launch(launcher);
		// With no script given, the default runs the looper for 20 s of real time and then prints
		// the screen tree.
		for (String step : System.getProperty("device.script", "wait 20; screen").split(";")) {
			String[] w = step.trim().split("\\s+");
			// An empty step, such as the text after a trailing semicolon, splits to a single empty
			// word and is skipped.
			if (w[0].isEmpty()) continue;
			System.out.println("[step] " + step.trim());
			switch (w[0]) {
				case "wait": host.run(Double.parseDouble(w[1])); break;
				// The looper runs for 0.1 s between the down and the up at the same point, so the
				// app handles the press before the release arrives.
				case "tap":
					host.touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
					host.run(0.1);
					host.touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2]));
					break;
				case "press": host.touch(MotionEvent.ACTION_DOWN, f(w[1]), f(w[2])); break;
				case "move": host.touch(MotionEvent.ACTION_MOVE, f(w[1]), f(w[2])); break;
				case "release": host.touch(MotionEvent.ACTION_UP, f(w[1]), f(w[2])); break;
				// Any key word other than MENU, including a missing or misspelt one, sends BACK.
				case "key": host.key(w[1].equals("MENU") ? KeyEvent.KEYCODE_MENU : KeyEvent.KEYCODE_BACK); break;
				case "screen": System.out.print(host.screen()); break;
				default: throw new IllegalArgumentException("unknown step: " + step);
			}
			// Each step, wait included, gets 0.05 s of looper time so that started activities,
			// toasts and finishes are handled before the next step.
			host.run(0.05);
		}
	}

	private static float f(String pNumber) {
		return Float.parseFloat(pNumber);
	}
}
