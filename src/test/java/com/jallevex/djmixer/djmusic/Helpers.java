/*
 * Static helpers imported by the tests. Song paths and the deck loads feed TwinTurnTableActivity
 * through the same onActivityResult path the song browser uses, and load waits on the service's
 * loading flag for that deck.
 */
package com.jallevex.djmixer.djmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What the tests share: the test songs, loading through the browser's result, touches, settings. */
class Helpers {
	/**
	 * The path is relative to the working directory, so the tests must run from the module root.
	 */
	static String song(String name) {
		return new File("src/test/resources/" + name).getAbsolutePath();
	}

	/** Hands the screen the browser's result for deck 1 or 2, then waits until the deck has loaded. */
	static void load(TwinTurnTableActivity screen, int deck, String path) {
		// The deck number doubles as the request code, and the path goes in the "data" extra.
		screen.onActivityResult(deck, Activity.RESULT_OK, new Intent().putExtra("data", path));
		Launch.idleUntil(() -> !(deck == 1 ? screen.turnTable.loading1 : screen.turnTable.loading2));
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
