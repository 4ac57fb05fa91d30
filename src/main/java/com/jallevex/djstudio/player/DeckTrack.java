/*
 * Holds one decoded song and its playback state; the service's mixer thread calls mix for each
 * block while views change the position, loop, cue and volume fields from the main thread.
 * Playback runs on the fractional frame, and position is only its millisecond copy, refreshed
 * after each mix unless a seek is pending.
 */
package com.jallevex.djstudio.player;

/**
 * One deck's decoded song, 16-bit PCM with its channels interleaved, and its state. Times are in
 * milliseconds; faderVolume and gain are 0..100.
 */
public class DeckTrack {
	public int position;
	public int duration;
	public boolean showRemaining;
	public boolean cueActive;
	public int cueStart, cueEnd;
	public boolean loopActive;
	public int loopStart, loopEnd;
	public int faderVolume = 100;
	public int gain = 100;

	private final short[] pcm;
	private final int frames, rate, channels;
	/** The playback position, in the song's own frames. */
	private double frame;
	private boolean seeking;
	private volatile int level = 100;
	private volatile boolean stopped;

	public DeckTrack(short[] pcm, int samples, int rate, int channels) {
		this.pcm = pcm;
		this.rate = rate;
		this.channels = channels;
		frames = samples / channels;
		// Goes through long so frames * 1000 cannot overflow; 88200 frames at 44100 Hz gives 2000
		// ms.
		duration = (int) ((long) frames * 1000 / rate);
	}

	/** Moves the shown position only; commitSeek moves playback there. */
	public void seekTo(int ms) {
		seeking = true;
		position = ms;
	}

	public void commitSeek() {
		frame = (double) position * rate / 1000;
		seeking = false;
	}

	/** Makes the level that the mixer uses from faderVolume and gain. */
	public void applyVolume() {
		level = faderVolume * gain / 100;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Adds the next count stereo frames, at outRate frames a second, to mix at this deck's level and
	 * moves on, wrapping an active loop from loopEnd to loopStart. Returns whether the deck is at
	 * the end of its song.
	 */
	public boolean mix(int[] mix, int count, int outRate) {
		// A 22050 Hz song mixed at 44100 gives a step of 0.5, so each source frame is used twice.
		double step = (double) rate / outRate;
		double loopStartFrame = (double) loopStart * rate / 1000, loopEndFrame = (double) loopEnd * rate / 1000;
		for (int i = 0; i < count && !stopped && frame < frames; i++) {
			if (loopActive && frame >= loopEndFrame) {
				frame = loopStartFrame;
			}
			int f = (int) frame * channels;
			mix[2 * i] += pcm[f] * level / 100;
			// The right output takes the last channel, so a mono song feeds the same sample to
			// both sides.
			mix[2 * i + 1] += pcm[f + channels - 1] * level / 100;
			frame += step;
		}
		if (!seeking) {
			position = (int) (frame * 1000 / rate);
		}
		return frame >= frames;
	}
}
