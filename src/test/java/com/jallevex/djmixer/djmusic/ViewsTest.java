/*
 * Drives the main screen's custom views and the deck options panel. Platter taps and drags, the
 * play, cue, call and loop controls, the gain bar, the waveform and level meters, and the option
 * buttons that depend on the JNI setting are each checked against the service's DeckTrack for deck
 * 1. Drawing and levels come from refreshPlayback and from drawing into an offscreen bitmap, not
 * from a real display. Tests that change settings first pause and resume the screen so it rereads
 * them.
 */
package com.jallevex.djmixer.djmusic;

import static com.jallevex.djmixer.djmusic.Helpers.load;
import static com.jallevex.djmixer.djmusic.Helpers.settings;
import static com.jallevex.djmixer.djmusic.Helpers.song;
import static com.jallevex.djmixer.djmusic.Helpers.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.views.TurntableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	private static int requestedDeck(TwinTurnTableActivity screen) {
		// The request code of the next activity started for a result is the deck whose song is
		// asked for.
		return shadowOf(screen).getNextStartedActivityForResult().requestCode;
	}

	private static float drawnAngle(TurntableView jog) {
		// The platter's angle is updated when it draws, so the view is drawn into a throwaway 100
		// by 100 bitmap first.
		jog.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		return jog.angle;
	}

	@Test
	public void anEmptyPlatterOrTheLoadButtonAsksForASongForItsDeck() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		touch(screen.jogView2, MotionEvent.ACTION_DOWN, 10, 10);
		// A full tap on an empty platter asks for a song for that platter's deck.
		touch(screen.jogView2, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(2, requestedDeck(screen));
		// The options panel of a deck appears only once that deck holds a song.
		assertEquals(View.GONE, screen.optionStub1.getVisibility());
		load(screen, 1, song("tone.mp3"));
		assertEquals(View.VISIBLE, screen.optionStub1.getVisibility());
		assertEquals(View.GONE, screen.optionStub2.getVisibility());
		screen.optionPanel1.findViewById(R.id.btn_load).performClick();
		assertEquals(1, requestedDeck(screen));
	}

	@Test
	public void thePlatterTurnsWithThePositionOnlyWhilePlaying() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		// The platter is labelled with the song title.
		assertEquals("tone", screen.jogView1.label);
		screen.playButton1.performClick();
		Launch.idleUntil(() -> player.position >= 900);
		float angle = drawnAngle(screen.jogView1);
		// One turn takes 1800 ms of playback (1800 * 0.2 = 360 degrees), so 900 ms gives 180
		// degrees. The 10 degree slack covers play after the wait.
		assertEquals(player.position % 1800 * 0.2f, angle, 10);
		screen.playButton1.performClick();
		player.seekTo(0);
		// While paused, a seek leaves the platter's angle where it was.
		assertEquals(angle, drawnAngle(screen.jogView1), 0);
	}

	@Test
	public void draggingALoadedPlatterScrubsAndReleaseMovesPlayback() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		TurntableView jog = screen.jogView1;
		float x = jog.getWidth() / 2f, y = jog.getHeight() / 2f;
		// A press 50 px right of centre, then a move to 50 px below it, is a quarter turn
		// clockwise on screen. 90 degrees at 0.2 degrees per ms gives 450 ms.
		touch(jog, MotionEvent.ACTION_DOWN, x + 50, y);
		touch(jog, MotionEvent.ACTION_MOVE, x, y + 50);
		assertEquals(450, player.position);
		touch(jog, MotionEvent.ACTION_UP, x, y + 50);
		// After the release the scrub is committed, so mixing one frame still leaves the position
		// at 450.
		player.mix(new int[2], 1, TurnTableService.RATE);
		assertEquals(450, player.position);
	}

	@Test
	public void theCueToggleSetsACueThatTheCueButtonJumpsBackTo() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		player.seekTo(700);
		ToggleButton cue = screen.optionPanel1.findViewById(R.id.btn_cue_set);
		cue.performClick();
		assertTrue(player.cueActive);
		// The cue starts at the current position and runs to the song's end.
		assertEquals(700, player.cueStart);
		assertEquals(player.duration, player.cueEnd);
		player.seekTo(1500);
		touch(screen.cueButton1, MotionEvent.ACTION_DOWN, 1, 1);
		// Pressing the cue button jumps back to the cue start.
		assertEquals(700, player.position);
		cue.performClick();
		assertFalse(player.cueActive);
	}

	@Test
	public void theOptionsSetTheLoopLengthAndTheDeckWrapsByItself() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		ToggleButton loop = screen.optionPanel1.findViewById(R.id.btn_loop);
		int[] options = { R.id.rb_option_1, R.id.rb_option_2, R.id.rb_option_3, R.id.rb_option_4 };
		// The seek is committed so that each loop below starts at 200.
		player.seekTo(200);
		player.commitSeek();
		for (int i = 3; i >= 0; i--) {
			((RadioButton) screen.optionPanel1.findViewById(options[i])).performClick();
			loop.performClick();
			assertEquals(200, player.loopStart);
			// The four options give loops of 8000, 4000, 2000 and 1000 ms (1000 << i). All but the
			// last are switched off again, so a 1000 ms loop from 200 to 1200 stays active.
			assertEquals(1000 << i, player.loopEnd - player.loopStart);
			if (i > 0) {
				loop.performClick();
				assertFalse(player.loopActive);
			}
		}
		screen.playButton1.performClick();
		long end = System.currentTimeMillis() + 1800;
		// 1.8 s of play is longer than the loop, so the position must have wrapped to stay between
		// 200 and 1200.
		Launch.idleUntil(() -> System.currentTimeMillis() > end);
		assertTrue(screen.turnTable.playing1);
		assertTrue(player.position >= 200 && player.position <= 1200);
		touch(screen.callButton1, MotionEvent.ACTION_DOWN, 1, 1);
		// The call button jumps back to the loop start; below 300 allows for a little play after
		// the jump.
		assertTrue(player.position < 300);
	}

	@Test
	public void theGainBarScalesTheMixLevelAndTheMeter() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		((SeekBar) screen.optionPanel1.findViewById(R.id.sb_gain)).setProgress(50);
		// The bar's progress is stored as the deck's gain unchanged.
		assertEquals(50, player.gain);
		player.seekTo(1500);
		player.commitSeek();
		screen.refreshPlayback(-1);
		int[] mix = new int[4096];
		// 2048 frames fill 4096 ints.
		player.mix(mix, 2048, TurnTableService.RATE);
		// At gain 50 the peak is about half of 16384, within 700.
		assertEquals(16384 / 2, java.util.Arrays.stream(mix).max().getAsInt(), 700);
		assertEquals(50, screen.waveformView1.getLevel(), 3);
		// The level meter reads 25 here against 50 at full gain in the next test, so the meter is
		// scaled by the gain too.
		assertEquals(25, screen.levelView1.level, 2);
	}

	@Test
	public void waveformsFollowThePositionOnlyWhenEnabled() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		player.seekTo(1500);
		screen.refreshPlayback(-1);
		// At 1500 ms the meter reads about 50, and at the start about 0.
		assertEquals(50, screen.levelView1.level, 3);
		player.seekTo(0);
		screen.refreshPlayback(-1);
		assertEquals(0, screen.levelView1.level, 3);
		settings().edit().putBoolean("pref_enableWF", false).commit();
		// The resume makes the screen reread pref_enableWF. With it off, both the meter and the
		// waveform level stay at 0 wherever the deck is.
		Launch.controller.pause().resume();
		player.seekTo(1500);
		screen.refreshPlayback(-1);
		assertEquals(0, screen.levelView1.level, 3);
		assertEquals(0, screen.waveformView1.getLevel(), 3);
	}

	@Test
	public void withJniOffOnlyThe4sOptionIsOffered() {
		settings().edit().putBoolean("pref_enableJNI", false).commit();
		TwinTurnTableActivity screen = Launch.open((String) null);
		for (View stub : new View[] { screen.optionStub1, screen.optionStub2 }) {
			// With JNI off the first and fourth options are disabled, and the third, the 4000 ms
			// loop (1000 << 2), is preselected on both panels.
			assertFalse(stub.findViewById(R.id.rb_option_1).isEnabled());
			assertFalse(stub.findViewById(R.id.rb_option_4).isEnabled());
			assertTrue(((RadioButton) stub.findViewById(R.id.rb_option_3)).isChecked());
		}
		settings().edit().putBoolean("pref_enableJNI", true).commit();
		// Turning JNI back on takes effect on resume without reopening the screen.
		Launch.controller.pause().resume();
		assertTrue(screen.optionStub2.findViewById(R.id.rb_option_2).isEnabled());
	}
}
