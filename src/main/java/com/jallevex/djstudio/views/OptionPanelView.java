/*
 * Wires one deck's option controls on each bind, reading that deck's track from the service at
 * every event rather than keeping it, so the controls act on whichever track the deck holds when
 * used. The loop and cue buttons mark the current position, the gain bar feeds the mixer level
 * through applyVolume, and Load asks the listener for a song with the deck's request code.
 */
package com.jallevex.djstudio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.jallevex.djmixer.djmusic.R;
import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.Prefs;

/**
 * A deck's options, shown (with the stub that holds it) only while the deck holds a song: the loop
 * length (options 1..4 give 1, 2, 4 and 8 s), Loop, Cue, the gain bar and Load.
 */
public class OptionPanelView extends LinearLayout {
	private TurnTableListener listener;
	private TurnTableService turnTable;
	private int deck;
	private int loopLength;

	public OptionPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(TurnTableListener listener) {
		this.listener = listener;
	}

	public void bind(TurnTableService turnTable, int deck) {
		this.turnTable = turnTable;
		this.deck = deck;
		DeckTrack player = player();
		((View) getParent()).setVisibility(player == null ? GONE : VISIBLE);

		final RadioGroup options = findViewById(deck == 1 ? R.id.layout_rg_1 : R.id.layout_rg_2);
		// The checked option's index picks the length: indexes 0 to 3 give 1000, 2000, 4000 or
		// 8000 ms.
		loopLength = 1000 << options.indexOfChild(findViewById(options.getCheckedRadioButtonId()));
		options.setOnCheckedChangeListener((group, id) -> {
			loopLength = 1000 << options.indexOfChild(findViewById(id));
			DeckTrack p = player();
			// A running loop keeps its start and takes the new length at once.
			if (p != null && p.loopActive) {
				p.loopEnd = p.loopStart + loopLength;
			}
		});

		final ToggleButton loop = findViewById(R.id.btn_loop);
		loop.setChecked(player != null && player.loopActive);
		loop.setOnClickListener(v -> {
			DeckTrack p = player();
			if (p != null) {
				if (loop.isChecked()) {
					// Turning the loop on starts it at the current position; turning it off keeps
					// the bounds.
					p.loopStart = p.position;
					p.loopEnd = p.position + loopLength;
				}
				p.loopActive = loop.isChecked();
			}
		});

		final ToggleButton cue = findViewById(R.id.btn_cue_set);
		cue.setChecked(player != null && player.cueActive);
		cue.setOnClickListener(v -> {
			DeckTrack p = player();
			if (p != null) {
				if (cue.isChecked()) {
					p.cueStart = p.position;
					// A cue runs from the current position to the end of the song.
					p.cueEnd = p.duration;
				}
				p.cueActive = cue.isChecked();
			}
		});

		SeekBar gain = findViewById(R.id.sb_gain);
		gain.setProgress(player == null ? 100 : player.gain);
		gain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				DeckTrack p = player();
				if (p != null) {
					p.gain = progress;
					// Without applyVolume the new gain would not reach the level the mixer uses.
					p.applyVolume();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		findViewById(R.id.btn_load).setOnClickListener(v -> {
			if (listener != null) {
				listener.onSongRequested(this.deck == 1 ? Prefs.REQUEST_DECK_1 : Prefs.REQUEST_DECK_2);
			}
		});
	}

	private DeckTrack player() {
		return turnTable == null ? null : deck == 1 ? turnTable.player1 : turnTable.player2;
	}
}
