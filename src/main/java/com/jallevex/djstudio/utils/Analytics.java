/*
 * Keeps one lazily created instance behind a synchronized getter; each tracked screen name is
 * written to the log.
 */
package com.jallevex.djstudio.utils;

import android.content.Context;
import android.util.Log;

public final class Analytics {
	private static Analytics instance;

	public static synchronized Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	public void trackScreen(String name) {
		Log.i("Analytics", "screen view: " + name);
	}
}
