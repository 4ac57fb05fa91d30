/*
 * Exercises the crossfader and automix of the main screen. Each test first writes settings into
 * the default preferences and then opens the screen through Launch.open, because the screen reads
 * its settings when it opens. Every open also rebuilds the bound service. The tests then move the
 * fader, click buttons or load songs, and check the disc switcher, the two control layouts and the
 * service's crossfader, playing and automix fields. Waits use Launch.idleUntil, which runs the
 * main looper in real time, so the automix timing checks measure wall-clock time.
 */
package com.jallevex.djmixer.djmusic;

import static com.jallevex.djmixer.djmusic.Helpers.load;
import static com.jallevex.djmixer.djmusic.Helpers.settings;
import static com.jallevex.djmixer.djmusic.Helpers.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.jallevex.djstudio.player.DeckTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaderTest {

	/**
	 * The disc argument counts from 1, while getDisplayedChild counts from 0, hence the minus one;
	 * controls1 and controls2 are View visibility constants.
	 */
	private static void assertShown(TwinTurnTableActivity screen, int disc, int controls1, int controls2) {
		assertEquals(disc - 1, screen.discSwitcher.getDisplayedChild());
		assertEquals(controls1, screen.findViewById(R.id.layout_controls_1).getVisibility());
		assertEquals(controls2, screen.findViewById(R.id.layout_controls_2).getVisibility());
	}

	@Test
	public void theFaderSlidesDiscAndControlsWhenItCrosses50() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		// A press at half the fader's width sets the crossfader to 50, and at 50 the switcher
		// still shows disc 1.
		Helpers.touch(screen.fader, MotionEvent.ACTION_DOWN, screen.fader.getWidth() / 2f, 1);
		assertEquals(50, screen.turnTable.getCrossfader());
		assertEquals(0, screen.discSwitcher.getDisplayedChild());
		screen.fader.setPosition(60);
		assertShown(screen, 2, View.GONE, View.VISIBLE);
		// Reaching exactly 50 again keeps disc 2. The display flips only once the fader passes 50
		// the other way, as the step to 40 shows.
		screen.fader.setPosition(50);
		assertShown(screen, 2, View.GONE, View.VISIBLE);
		screen.fader.setPosition(40);
		assertShown(screen, 1, View.VISIBLE, View.GONE);
		// The side buttons change only the displayed disc, so the control layouts stay as the
		// fader last set them.
		screen.sideRightButton.performClick();
		assertShown(screen, 2, View.VISIBLE, View.GONE);
		// Going back to disc 1 here is why the landscape check below expects disc 1.
		screen.sideLeftButton.performClick();
		// In landscape both control layouts are shown, whatever side the fader is on.
		RuntimeEnvironment.setQualifiers("+land");
		Launch.controller.configurationChange();
		assertShown(screen, 1, View.VISIBLE, View.VISIBLE);
	}

	@Test
	public void theAutomixButtonPushesTheFaderAwayFromEmptyDecks() {
		// The automix length is set to something that is not a number of milliseconds. The fader
		// is still expected to reach its edge after a single looper pass.
		settings().edit().putString("pref_automix_length", "soon").commit();
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.fader.setPosition(60);
		screen.automixButton.performClick();
		// A condition that is already true makes idleUntil run the main looper exactly once.
		Launch.idleUntil(() -> true);
		assertTrue(screen.turnTable.automix);
		// With both decks empty, automix pushes the fader from 60 all the way to 0, deck 1's edge.
		assertEquals(0, screen.turnTable.getCrossfader());
		assertTrue(screen.turnTable.faderAtEdge);
		// A second click turns automix off and unchecks the button.
		screen.automixButton.performClick();
		assertFalse(screen.turnTable.automix);
		assertFalse(screen.automixButton.isChecked());
	}

	@Test
	public void withAutomixASongOnTheFadersSideStartsByItself() {
		// Enabling automix before the screen opens makes it active from the start.
		settings().edit().putBoolean("pref_enableAutomix", true).commit();
		TwinTurnTableActivity screen = Launch.open((String) null);
		assertTrue(screen.turnTable.automix);
		// Deck 1 starts playing once loaded, with no play press.
		load(screen, 1, song("tone.mp3"));
		assertTrue(screen.turnTable.playing1);
		assertTrue(screen.playButton1.isChecked());
	}

	@Test
	public void automixStartsTheOtherDeckNearTheEndAndCrossfadesToIt() {
		// An automix length of 1000 ms makes the crossfade take about one second.
		settings().edit().putBoolean("pref_enableAutomix", true).putString("pref_automix_length", "1000").commit();
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		load(screen, 2, song("tone.mp3"));
		assertFalse(screen.turnTable.playing2);
		DeckTrack player = screen.turnTable.player1;
		player.seekTo(500);
		player.commitSeek();
		// With automix on, the song opened by the VIEW intent is already playing on deck 1.
		assertTrue(screen.playButton1.isChecked());
		Launch.idleUntil(() -> screen.turnTable.playing2);
		// Deck 2 starts only once deck 1 has at most the automix length left, and after deck 1 has
		// played past 900 ms.
		assertTrue(player.duration - player.position <= 1000 && player.position > 900);
		// While the crossfade runs, the fader is away from both edges.
		assertFalse(screen.turnTable.faderAtEdge);
		long start = System.nanoTime();
		Launch.idleUntil(() -> screen.fader.getPosition() == 100);
		// Reaching 100 takes more than 800 ms of wall-clock time, close to the 1000 ms length set
		// above.
		assertTrue((System.nanoTime() - start) / 1000000 > 800);
		assertEquals(100, screen.turnTable.getCrossfader());
		assertTrue(screen.turnTable.faderAtEdge);
		assertTrue(screen.playButton2.isChecked());
	}
}
