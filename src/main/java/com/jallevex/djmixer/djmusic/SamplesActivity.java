/*
 * Builds one button per sample in SAMPLES, loads each into a shared SoundPool and plays it on tap;
 * the pool is released with the screen.
 */
package com.jallevex.djmixer.djmusic;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/** A pad for each sample; a tap plays it. */
public class SamplesActivity extends Activity {
	static final int[] SAMPLES = { R.raw.sample_1, R.raw.sample_2, R.raw.sample_3 };
	SoundPool soundPool;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// One stream per sample, so all pads can sound at once.
		soundPool = new SoundPool(SAMPLES.length, AudioManager.STREAM_MUSIC, 0);
		LinearLayout pads = new LinearLayout(this);
		for (int i = 0; i < SAMPLES.length; i++) {
			final int sound = soundPool.load(this, SAMPLES[i], 1);
			Button pad = new Button(this);
			pad.setText(getString(R.string.pad, i + 1));
			// Plays the id captured for this pad at full volume on both sides, priority 1, no
			// loop, normal rate.
			pad.setOnClickListener(v -> soundPool.play(sound, 1, 1, 1, 0, 1));
			pads.addView(pad);
		}
		setContentView(pads);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
}
