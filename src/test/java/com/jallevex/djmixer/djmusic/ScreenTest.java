/*
 * Checks how the main screen starts and stops. The tests cover binding to the service Launch
 * created, the skin from the separate skin preferences, volume keys, and the back key with and
 * without a loaded song. They also cover a turn to landscape and the analytics log written on
 * resume. Each test opens the screen through Launch and checks through Robolectric shadows what a
 * device would show, such as started or stopped services, dialogs and log lines.
 */
package com.jallevex.djmixer.djmusic;

import static com.jallevex.djmixer.djmusic.Helpers.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	/**
	 * With resolveRefs true, data holds the colour value of the theme's window background, which
	 * tells the skins apart.
	 */
	private static int windowColour(TwinTurnTableActivity screen) {
		TypedValue value = new TypedValue();
		screen.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
		return value.data;
	}

	/**
	 * The skin lives in its own preferences file, not in the default settings, and the screen
	 * reads it when it opens.
	 */
	private static void storeSkin(int skin) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.SKIN_PREFS, 0).edit()
				.putInt(Prefs.KEY_SKIN, skin).commit();
	}

	@Test
	public void opensBoundWithTheStoredSkinOrTheDefaultOne() {
		storeSkin(3);
		TwinTurnTableActivity screen = Launch.open((String) null);
		// The screen's turnTable is the very service object Launch bound, not a copy.
		assertSame(Launch.service, screen.turnTable);
		assertEquals(0xFF4A1A1A, windowColour(screen));
		// 9 is not one of the skins the screen knows, so the screen falls back to the default
		// background.
		storeSkin(9);
		assertEquals(0xFF202020, windowColour(Launch.open((String) null)));
	}

	@Test
	public void volumeKeysSetTheStreamVolumeAndItsShare() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		AudioManager audio = screen.audioManager;
		// Starting from 5 leaves room to step both up and down.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC), max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Returning true means the screen consumed the key itself.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The service's volume is the stream volume as a whole percentage of the maximum. With a
		// maximum of 15, for example, 6 gives 6 * 100 / 15 = 40.
		assertEquals((volume + 1) * 100 / max, screen.turnTable.volume);
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
		assertEquals(volume * 100 / max, screen.turnTable.volume);
	}

	@Test
	public void backWithNoSongStopsTheServiceAndClosesAtOnce() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// With no song loaded, no confirmation dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(screen.isFinishing());
		// Closing also stops the service, so it does not outlive the screen.
		assertEquals(TurnTableService.class.getName(),
				shadowOf(screen).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backWithASongAsksFirstAndOkStopsPlayersAndService() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// With a song loaded, back only asks, and the screen stays open until confirmed.
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the confirmation posts to the main looper.
		Launch.idleUntil(() -> true);
		assertTrue(screen.isFinishing());
		assertEquals(TurnTableService.class.getName(),
				shadowOf(screen).getNextStoppedService().getComponent().getClassName());
		int[] mix = new int[2048];
		// 1024 frames fill 2048 ints, and after the stop the deck adds only silence, so the
		// absolute sum is 0.
		screen.turnTable.player1.mix(mix, 1024, TurnTableService.RATE);
		assertEquals(0, java.util.Arrays.stream(mix).map(Math::abs).sum());
	}

	@Test
	public void turningReLaysTheScreenAndKeepsTheService() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		Object fader = screen.fader;
		RuntimeEnvironment.setQualifiers("+land");
		Launch.controller.configurationChange();
		// The activity instance survives the turn, yet the fader is a new view: the screen
		// rebuilds its layout itself.
		assertSame(screen, Launch.controller.get());
		assertNotSame(fader, screen.fader);
		assertSame(Launch.service, screen.turnTable);
		// The deck title comes back from the kept service, not from the old views.
		assertEquals("tone", screen.titleView1.getText().toString());
	}

	@Test
	public void eachResumeRecordsTheScreenView() {
		Launch.open((String) null);
		// ShadowLog captures Log calls, so counting the entries tagged Analytics counts the
		// recorded screen views.
		int views = ShadowLog.getLogsForTag("Analytics").size();
		Launch.controller.pause().resume();
		assertEquals(views + 1, ShadowLog.getLogsForTag("Analytics").size());
	}
}
