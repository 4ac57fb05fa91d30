/*
 * Tests the rules that need no screen: time formatting and song creation in TimeUtils, how
 * DeckTrack.mix advances the position, ends and loops, and how the service maps a time to a
 * waveform index. Only the last test builds a service, and none opens an activity.
 */
package com.jallevex.djmixer.djmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.TimeUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void formatTimeGivesMinutesAndTwoDigitSeconds() {
		// 83000 ms gives 1:23. 5999 ms gives 0:05, so seconds are cut, not rounded. 720000 ms
		// gives 12:00, so minutes run past 59.
		assertEquals("1:23", TimeUtils.formatTime(83000));
		assertEquals("0:05", TimeUtils.formatTime(5999));
		assertEquals("12:00", TimeUtils.formatTime(720000));
	}

	@Test
	public void createSongTitlesByNameLessExtensionAndRefusesMissingFiles() throws Exception {
		// A file that does not exist gives null rather than a song.
		assertNull(TimeUtils.createSong(null, new File("/no/such/song.mp3")));
		File file = File.createTempFile("live.set.", ".mp3");
		String name = file.getName();
		// A temp name such as live.set.123.mp3 keeps its inner dots and loses only the final
		// ".mp3".
		assertEquals(name.substring(0, name.length() - 4), TimeUtils.createSong(null, file).title);
	}

	@Test
	public void aDeckPlaysAtItsTrueSpeedAndReachesItsEnd() {
		// 1000 mono frames at 500 Hz: 2 s; mixed at 1000 frames a second
		DeckTrack track = new DeckTrack(new short[1000], 1000, 500, 1);
		assertEquals(2000, track.duration);
		// 1500 output frames at 1000 a second take 1500 ms of the 2000, so mix returns false: not
		// at the end yet.
		assertFalse(track.mix(new int[3000], 1500, 1000));
		assertEquals(1500, track.position);
		// The next 1500 ms would pass the end, so the position stops at 2000 and mix returns true.
		assertTrue(track.mix(new int[3000], 1500, 1000));
		assertEquals(2000, track.position);
	}

	@Test
	public void aLoopWrapsFromItsEndToItsStart() {
		DeckTrack track = new DeckTrack(new short[2000], 2000, 1000, 2);
		track.loopActive = true;
		track.loopStart = 100;
		track.loopEnd = 200;
		track.seekTo(150);
		track.commitSeek();
		// 100 frames at 1000 a second take 100 ms. The deck plays 150 to 200, wraps to 100, then
		// plays 50 ms more, which ends back at 150.
		assertFalse(track.mix(new int[200], 100, 1000));
		assertEquals(150, track.position);
	}

	@Test
	public void theWaveformIndexIsOnePeakPer50Ms() {
		TurnTableService service = Robolectric.setupService(TurnTableService.class);
		// The index is the time divided by 50 ms, rounded down: 49 gives 0, 1000 gives 20 and 1050
		// gives 21. Both decks follow the same rule.
		assertEquals(0, service.getWaveformIndex1(49));
		assertEquals(20, service.getWaveformIndex1(1000));
		assertEquals(21, service.getWaveformIndex2(1050));
	}
}
