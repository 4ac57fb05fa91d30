/*
 * Gives every test the same way to open the main screen and to wait on it. open destroys the
 * previous service, creates a new one and registers its binder with Robolectric, so the activity's
 * bindService connects to that object. It then builds the activity and waits until the service is
 * bound and both decks have loaded. The static service and controller fields keep the latest pair,
 * so tests can compare screen.turnTable with service and drive lifecycle or configuration changes.
 * idleUntil is the only wait the tests use.
 */
package com.jallevex.djmixer.djmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jallevex.djstudio.service.TurnTableService;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command. Does the host's part and no more: creates the real TurnTableService, hands its
 * binder to bindService, starts the main screen with the launcher intent (or, given -Dsong=FILE, a
 * VIEW intent of type audio/mpeg for that file), runs the main looper until loading ends, and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Replaced on each open. The previous instance gets onDestroy first, so players from an
	 * earlier open do not keep running into the next test.
	 */
	static TurnTableService service;
	static ActivityController<TwinTurnTableActivity> controller;

	static TwinTurnTableActivity open(Intent intent) {
		if (service != null) {
			service.onDestroy();
		}
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.setupService(TurnTableService.class);
		// bindService for this component receives this binder, so screen.turnTable ends up as this
		// same service object.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, TurnTableService.class), service.onBind(null));
		// setup takes the activity through create, start, resume and visible before the wait
		// below.
		controller = Robolectric.buildActivity(TwinTurnTableActivity.class, intent).setup();
		TwinTurnTableActivity screen = controller.get();
		// turnTable stays null until the service connection is delivered on the main looper, hence
		// the null check before the loading flags.
		idleUntil(() -> screen.turnTable != null && !screen.turnTable.loading1 && !screen.turnTable.loading2);
		return screen;
	}

	static TwinTurnTableActivity open(String song) {
		// A null song gives the launcher intent. Otherwise a VIEW intent with a file URI is used,
		// as from a file manager.
		return open(song == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(song)), "audio/mpeg"));
	}

	/** Runs the main looper until done holds, for 20 s at most. */
	static void idleUntil(BooleanSupplier done) {
		// The loop gives up silently after 20 s, so a timeout shows up as a failing assert in the
		// caller, not here.
		long end = System.currentTimeMillis() + 20000;
		// The looper is idled before the first check, so even a condition that is already true
		// gets pending main-thread work run.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				// The sleep lets work on other threads advance in real time between looper passes;
				// idle() only runs the main thread's queue.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt is rethrown unchecked so the lambda-driven wait stays free of
				// checked exceptions.
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() {
		// With no -Dsong property this is null, which opens the launcher intent.
		TwinTurnTableActivity screen = open(System.getProperty("song"));
		System.out.println("deck 1: " + screen.titleView1.getText() + " " + screen.timeView1.getText());
		System.out.println("deck 2: " + screen.titleView2.getText() + " " + screen.timeView2.getText());
		System.out.println("fader: " + screen.fader.getPosition() + ", disc "
				+ (screen.discSwitcher.getDisplayedChild() + 1) + " showing");
	}
}
