/*
 * Robolectric tests that drive the twin-deck screen and its service end to end: loading through
 * service events, refused files, playback pacing, end and cue handling, per-deck levels and the
 * recorded WAV. Several wait with Launch.idleUntil on state that the mixer and loader threads
 * change, and they allow timing tolerances because playback follows the wall clock.
 */
package com.jallevex.djmixer.djmusic;

import static com.jallevex.djmixer.djmusic.Helpers.load;
import static com.jallevex.djmixer.djmusic.Helpers.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.TimeUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeckTest {

	@Test
	public void aChosenSongLoadsThroughEvents3562() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		List<Integer> events = new ArrayList<>();
		screen.turnTable.attach(new TurnTableListener() {
			public void onSongRequested(int code) {
			}

			public void onTurnTableStateChanged(int eventSrc, int progress) {
			}

			public void onServiceEvent(int n, int message, int progressBarVisibility) {
				events.add(n);
				// Passes each event on, so the screen still reacts while the test records their
				// order.
				screen.onServiceEvent(n, message, progressBarVisibility);
			}
		});
		load(screen, 2, song("tone.mp3"));
		// distinct collapses the repeated 6 events, leaving the loader's order: started, new
		// waveform, progress, loaded.
		assertEquals(List.of(3, 5, 6, 2), events.stream().distinct().collect(java.util.stream.Collectors.toList()));
		assertEquals(View.GONE, screen.progressBar2.getVisibility());
		assertEquals("tone", screen.titleView2.getText().toString());
		// The tone runs about 2000 ms, give or take 120.
		assertEquals(2000, screen.turnTable.player2.duration, 120);
		assertNull(screen.turnTable.player1);
	}

	@Test
	public void aFileNotMp3OrMissingIsRefusedWithoutLeavingTheDeckLoading() throws Exception {
		TwinTurnTableActivity screen = Launch.open((String) null);
		File text = File.createTempFile("notes", ".mp3");
		Files.writeString(text.toPath(), "no music here");
		load(screen, 1, text.getPath());
		// A file that decodes to nothing must toast the load error and clear the loading flag.
		assertEquals(screen.getString(R.string.load_file_error), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.turnTable.loading1);
		assertEquals(View.GONE, screen.progressBar1.getVisibility());
		screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", "/no/such.mp3"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to open the file"));
		assertFalse(screen.turnTable.loading1);
	}

	@Test
	public void anMp3OpenedFromOutsideLoadsIntoDeck1AtItsTrueLength() {
		TwinTurnTableActivity screen = Launch.open(song("mono.mp3"));
		assertEquals("mono", screen.turnTable.song1.title);
		assertEquals(1000, screen.turnTable.player1.duration, 80);
	}

	@Test
	public void playAdvancesInRealTimeAndTheTimeViewShowsElapsedOrRemaining() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		screen.playButton1.performClick();
		assertTrue(screen.turnTable.playing1);
		long start = System.nanoTime();
		Launch.idleUntil(() -> player.position >= 1000);
		// The position reaches 1000 ms in about one second of wall time, within 400 ms, because
		// the mixer is paced by the clock.
		assertEquals(1000, (System.nanoTime() - start) / 1000000, 400);
		screen.playButton1.performClick();
		assertFalse(screen.turnTable.playing1);
		screen.refreshPlayback(-1);
		assertEquals(TimeUtils.formatTime(player.position), screen.timeView1.getText().toString());
		screen.timeView1.performClick();
		screen.refreshPlayback(-1);
		// Clicking the time view switches to the remaining time, shown with a leading minus.
		assertEquals("-" + TimeUtils.formatTime(player.duration - player.position), screen.timeView1.getText().toString());
	}

	@Test
	public void atItsEndADeckStopsOrWithACueGoesBackToIt() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		DeckTrack player = screen.turnTable.player1;
		// Starting 200 ms before the end makes the deck reach it quickly.
		player.seekTo(1800);
		player.commitSeek();
		screen.playButton1.performClick();
		Launch.idleUntil(() -> !screen.turnTable.playing1);
		assertFalse(screen.playButton1.isChecked());
		player.cueActive = true;
		player.cueStart = 500;
		player.seekTo(1800);
		player.commitSeek();
		screen.playButton1.performClick();
		Launch.idleUntil(() -> player.position < 1000);
		assertTrue(screen.turnTable.playing1);
		// With a cue set, reaching the end returns to cueStart and playback continues.
		assertEquals(500, player.position, 100);
	}

	@Test
	public void eachDeckPlaysAtTheLevelThatTheRefreshGivesIt() {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		load(screen, 2, song("tone.mp3"));
		screen.refreshPlayback(-1);
		int[] mix = new int[4096];
		screen.turnTable.player2.seekTo(1500);
		screen.turnTable.player2.commitSeek();
		screen.turnTable.player2.mix(mix, 2048, TurnTableService.RATE);
		// The fader starts on deck 1's side, so deck 2 mixes silence.
		assertEquals(0, java.util.Arrays.stream(mix).map(Math::abs).max().getAsInt());
		screen.fader.setPosition(30);
		screen.refreshPlayback(-1);
		assertEquals(70, screen.turnTable.player1.faderVolume);
		assertEquals(30, screen.turnTable.player2.faderVolume);
		screen.turnTable.player2.mix(mix, 2048, TurnTableService.RATE);
		// At fader 30, deck 2's level is 30, so the tone's 16384 peak becomes about 4915.
		assertEquals(16384 * 30 / 100, java.util.Arrays.stream(mix).map(Math::abs).max().getAsInt(), 600);
	}

	@Test
	public void recordingSavesTheMixScaledByVolumeAndToastsItsPath() throws Exception {
		TwinTurnTableActivity screen = Launch.open(song("tone.mp3"));
		// Volume 50 should halve every recorded sample.
		screen.turnTable.volume = 50;
		screen.turnTable.player1.seekTo(1000);
		screen.turnTable.player1.commitSeek();
		screen.playButton1.performClick();
		screen.recordButton.performClick();
		assertTrue(screen.recordButton.isChecked());
		long start = System.nanoTime();
		Launch.idleUntil(() -> !screen.turnTable.playing1);
		screen.recordButton.performClick();
		long recorded = (System.nanoTime() - start) / 1000000;
		assertFalse(screen.recordButton.isChecked());
		Launch.idleUntil(() -> true);
		// The toast's text is the saved file's path.
		byte[] wav = Files.readAllBytes(Path.of(ShadowToast.getTextOfLatestToast()));
		ByteBuffer data = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2, data.getShort(22));
		assertEquals(16, data.getShort(34));
		// Offsets 22, 34 and 40 hold the header's channel count, bits per sample and data size.
		assertEquals(wav.length - 44, data.getInt(40));
		// At four bytes a frame, the data's length in ms must match the time recorded, within 150.
		assertEquals(recorded, (wav.length - 44) / 4 * 1000L / TurnTableService.RATE, 150);
		int peak = 0;
		for (int i = 44; i < wav.length; i += 2) {
			peak = Math.max(peak, Math.abs(data.getShort(i)));
		}
		// Half the tone's peak, 8192, within 700.
		assertEquals(16384 / 2, peak, 700);
	}
}
