/*
 * Loads each song on its own thread, decoding MP3 frames with the javazoom decoder into 16-bit PCM
 * while publishing its waveform in steps, then installs a DeckTrack and a Song for that deck. A
 * single mixer thread, started by attach or resume and ended once the mixer field no longer names
 * it, sums the playing decks every block, writes them to an AudioTrack and the recorder, and runs
 * the automix fade. The volatile deck, playing and waveform fields are shared between these
 * threads and the views, and every listener call is routed to the main thread.
 */
package com.jallevex.djstudio.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;
import android.view.View;

import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.model.Song;
import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.player.Recorder;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Holds both decks, loads songs into them and mixes the playing decks into one stream. Events go
 * to the attached listener on the main thread: 1 a playing deck reached its end, 2 loaded, 3
 * loading started, 4 load error, 5 a new waveform begins, 6 more of it computed, 7 the service
 * moves the fader (to the third argument).
 */
public class TurnTableService extends Service {
	/** The mixer's rate, in stereo frames a second. */
	public static final int RATE = 44100;
	/** Frames mixed at a time; the mixer runs at most one block ahead of the clock. */
	static final int BLOCK = 1024;
	/** Milliseconds of audio behind each waveform peak. */
	static final int WAVEFORM_SLICE = 50;

	/**
	 * Returned from onBind, so in-process clients reach this instance directly.
	 */
	public class LocalBinder extends Binder {
		public TurnTableService getService() {
			return TurnTableService.this;
		}
	}

	public volatile DeckTrack player1, player2;
	public Song song1, song2;
	/**
	 * A loading flag is set before its loader starts and cleared at the end of decode, whether the
	 * load succeeds or fails.
	 */
	public volatile boolean playing1, playing2, loading1, loading2;
	public volatile boolean automix;
	/**
	 * Set false when an automix fade starts and true when it reaches its edge, so a new fade
	 * cannot start during one.
	 */
	public volatile boolean faderAtEdge = true;
	/** The music stream's volume, 0..100: the recorder scales the mix by it. */
	public volatile int volume = 100;
	public volatile Messenger messenger;
	public Recorder recorder;
	/** Peaks 0..100 of each deck's song, one per WAVEFORM_SLICE ms. */
	public volatile byte[] waveform1, waveform2;

	private final IBinder binder = new LocalBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile TurnTableListener listener;
	private volatile Thread mixer;
	/**
	 * The crossfader, 0..100, as last reported by the screen; below 50 counts as deck 1's side in
	 * automix.
	 */
	private volatile int crossfader;
	private volatile int automixLength = 5000;
	/**
	 * Read by decode to decide whether a newly loaded deck starts playing when automix is on.
	 */
	private boolean autoStart1, autoStart2;
	/**
	 * fadeTo of -1 means no fade is running; fadePosition holds the last position sent, so each
	 * step is sent once.
	 */
	private int fadeFrom, fadeTo = -1, fadePosition;
	private long fadeStart;

	@Override
	public void onCreate() {
		super.onCreate();
		recorder = new Recorder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Clearing mixer makes the mixer loop's identity check fail, so that thread releases its
		// AudioTrack and ends.
		mixer = null;
		// Stopping an open recording here writes its header, so the file stays a valid WAV.
		if (recorder.isRecording()) {
			recorder.toggle();
		}
		super.onDestroy();
	}

	public void attach(TurnTableListener listener) {
		this.listener = listener;
		// Attaching also restarts the mixer if it has ended.
		resume();
	}

	public void detach() {
		listener = null;
	}

	/** Starts the mixer thread if it is not running. */
	public synchronized void resume() {
		// synchronized so two calls cannot each start a thread; a thread that has ended is
		// replaced.
		if (mixer == null || !mixer.isAlive()) {
			mixer = new Thread(this::mix, "mixer");
			mixer.start();
		}
	}

	public int getCrossfader() {
		return crossfader;
	}

	public void setCrossfader(int position) {
		crossfader = position;
	}

	/** Asks the listener to move the fader; the crossfader follows when the fader reports back. */
	public void moveFader(int position) {
		send(7, 0, position);
	}

	/** The deck about to load starts by itself once loaded when the fader is on its side. */
	public void prepareAutomix(boolean deck2, int fader) {
		if (deck2) {
			// Deck 2 starts when the fader is at 50 or more and deck 1 when it is below 50, so
			// only the deck the fader already favours starts.
			autoStart2 = fader >= 50;
		} else {
			autoStart1 = fader < 50;
		}
	}

	public void setAutomixLength(int ms) {
		automixLength = ms;
	}

	public int getWaveformIndex1(int ms) {
		return ms / WAVEFORM_SLICE;
	}

	public int getWaveformIndex2(int ms) {
		return ms / WAVEFORM_SLICE;
	}

	public void loadSong(final Song song) {
		if (song.deck == 2) {
			loading2 = true;
		} else {
			loading1 = true;
		}
		// The loader thread sends the rest: 5, then 6 as the waveform grows, then 2 or 4.
		send(3, song.deck, View.VISIBLE);
		new Thread(() -> decode(song), "loader").start();
	}

	private void decode(Song song) {
		boolean second = song.deck == 2;
		// The buffer doubles, or grows to exactly what a frame needs, whenever a decoded frame
		// would overflow it.
		short[] pcm = new short[1 << 16];
		byte[] peaks = new byte[64];
		int count = 0, slices = 0, rate = 0, channels = 1;
		setWaveform(second, new byte[0]);
		send(5, song.deck, View.VISIBLE);
		try (InputStream in = new BufferedInputStream(new FileInputStream(song.path))) {
			Bitstream bitstream = new Bitstream(in);
			Decoder decoder = new Decoder();
			for (Header header; (header = bitstream.readFrame()) != null; bitstream.closeFrame()) {
				SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				rate = buffer.getSampleFrequency();
				channels = buffer.getChannelCount();
				int length = buffer.getBufferLength();
				if (count + length > pcm.length) {
					pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, count + length));
				}
				System.arraycopy(buffer.getBuffer(), 0, pcm, count, length);
				count += length;
				// Samples per waveform slice: 44100 Hz stereo gives 44100 * 2 * 50 / 1000 = 4410.
				int slice = rate * channels * WAVEFORM_SLICE / 1000;
				// Only whole slices are measured; a remainder waits for later frames, and a final
				// partial slice is never measured.
				for (; (slices + 1) * slice <= count; slices++) {
					if (slices == peaks.length) {
						peaks = Arrays.copyOf(peaks, slices * 2);
					}
					int peak = 0;
					for (int i = slices * slice; i < (slices + 1) * slice; i++) {
						peak = Math.max(peak, Math.abs(pcm[i]));
					}
					// Scales the loudest absolute sample to 0..100: 32768 maps to 100 and 16384 to
					// 50.
					peaks[slices] = (byte) (peak * 100 / 32768);
					// Every 20 slices, one second of audio, a copy goes out so the views can draw
					// the waveform while decoding continues.
					if (slices % 20 == 19) {
						setWaveform(second, Arrays.copyOf(peaks, slices + 1));
						send(6, song.deck, View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			// A decoder error keeps whatever was decoded before it; only a song with no samples at
			// all is refused.
			Log.e("TurnTableService", "decoding " + song.path + " stopped", e);
		}
		// When nothing decoded, as for a missing or non-MP3 file, the load ends in event 4 and the
		// deck is left as it was.
		if (count == 0) {
			send(4, song.deck, View.GONE);
			setLoading(second, false);
			return;
		}
		setWaveform(second, Arrays.copyOf(peaks, slices));
		DeckTrack track = new DeckTrack(pcm, count, rate, channels);
		// Combines the automix switch with the side recorded by prepareAutomix before the load.
		boolean start = automix && (second ? autoStart2 : autoStart1);
		if (second) {
			song2 = song;
			player2 = track;
			playing2 = start;
		} else {
			song1 = song;
			player1 = track;
			playing1 = start;
		}
		send(6, song.deck, View.VISIBLE);
		send(2, song.deck, View.GONE);
		if (start) {
			// Event 7 at the fader's own position lets the screen show the deck playing.
			send(7, 0, crossfader);
		}
		// Loading is cleared last, after the track and its events are in place.
		setLoading(second, false);
	}

	private void setWaveform(boolean second, byte[] waveform) {
		if (second) {
			waveform2 = waveform;
		} else {
			waveform1 = waveform;
		}
	}

	private void setLoading(boolean second, boolean loading) {
		if (second) {
			loading2 = loading;
		} else {
			loading1 = loading;
		}
	}

	/** Tells the listener at once on the main thread, and from other threads through it. */
	private void send(final int event, final int deck, final int progressBarVisibility) {
		// The listener is read when the runnable runs, so a listener detached in the meantime gets
		// nothing.
		Runnable delivery = () -> {
			TurnTableListener l = listener;
			if (l != null) {
				l.onServiceEvent(event, deck, progressBarVisibility);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			handler.post(delivery);
		}
	}

	/** Mixes the playing decks into one AudioTrack stream, in real time, and feeds the recorder. */
	private void mix() {
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, BLOCK * 16, AudioTrack.MODE_STREAM);
		track.play();
		int[] sum = new int[BLOCK * 2];
		short[] out = new short[BLOCK * 2];
		boolean ended1 = false, ended2 = false;
		long start = System.nanoTime(), written = 0;
		while (mixer == Thread.currentThread()) {
			// Compares the frames written with the frames the wall clock has consumed since start;
			// when more than one block ahead, the loop sleeps 5 ms and checks again.
			if (written - (System.nanoTime() - start) * RATE / 1000000000L > BLOCK) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			Arrays.fill(sum, 0);
			DeckTrack p1 = player1, p2 = player2;
			// The && chain keeps a stopped or empty deck out of the sum.
			boolean end1 = playing1 && p1 != null && p1.mix(sum, BLOCK, RATE);
			boolean end2 = playing2 && p2 != null && p2.mix(sum, BLOCK, RATE);
			// Event 1 goes out once, when a deck first reaches its end, not on every block after.
			if (end1 && !ended1) {
				send(1, 1, View.GONE);
			}
			if (end2 && !ended2) {
				send(1, 2, View.GONE);
			}
			ended1 = end1;
			ended2 = end2;
			for (int i = 0; i < out.length; i++) {
				// Clamps the sum of both decks to the 16-bit range before output.
				out[i] = (short) Math.max(-32768, Math.min(32767, sum[i]));
			}
			track.write(out, 0, out.length);
			recorder.write(out, volume);
			written += BLOCK;
			// Runs once per block, so fade steps are about 23 ms apart (1024 frames at 44100 Hz).
			automix();
		}
		track.release();
	}

	/**
	 * While automix is on and the fader is at an edge, starts the other deck once the audible one
	 * plays within automixLength of its end, then moves the fader to the other edge over that time.
	 */
	private void automix() {
		if (fadeTo >= 0) {
			long elapsed = (System.nanoTime() - fadeStart) / 1000000;
			// Linear fade: from 0 to 100 over 5000 ms, 2500 ms elapsed gives 50.
			int position = elapsed >= automixLength ? fadeTo
					: fadeFrom + (int) ((fadeTo - fadeFrom) * elapsed / automixLength);
			if (position != fadePosition) {
				fadePosition = position;
				// Sent as a request; crossfader changes only when the fader reports back.
				send(7, 0, position);
			}
			if (position == fadeTo) {
				fadeTo = -1;
				faderAtEdge = true;
			}
			return;
		}
		boolean first = crossfader < 50;
		DeckTrack audible = first ? player1 : player2, other = first ? player2 : player1;
		if (automix && faderAtEdge && audible != null && other != null && (first ? playing1 : playing2)
				&& audible.duration - audible.position <= automixLength) {
			if (first) {
				playing2 = true;
			} else {
				playing1 = true;
			}
			faderAtEdge = false;
			fadeFrom = crossfader;
			fadePosition = -1;
			fadeStart = System.nanoTime();
			// Fades toward the deck just started; fadePosition of -1 forces the first step out.
			fadeTo = first ? 100 : 0;
		}
	}
}
