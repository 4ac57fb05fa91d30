/*
 * Draws the peaks of a deck's waveform around a middle line at index, each peak two pixels wide,
 * darker for the part before index. bind restarts at peak 0, updateWaveform picks up the latest
 * copy that the service publishes while decoding, and a null waveform counts as empty.
 */
package com.jallevex.djstudio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jallevex.djstudio.service.TurnTableService;

/** A deck's waveform, one peak a column pair, drawn around the position (the middle line). */
public class WaveformView extends View {
	private final Paint paint = new Paint();
	private byte[] waveform = new byte[0];
	private int index;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the deck's new waveform, from its start. */
	public void bind(TurnTableService turnTable, int deck) {
		index = 0;
		updateWaveform(turnTable, deck);
	}

	/** Takes what has been computed of the deck's waveform so far. */
	public void updateWaveform(TurnTableService turnTable, int deck) {
		byte[] peaks = turnTable == null ? null : deck == 1 ? turnTable.waveform1 : turnTable.waveform2;
		waveform = peaks == null ? new byte[0] : peaks;
		invalidate();
	}

	public void setPosition(int index) {
		this.index = index;
	}

	/** The peak at the position, 0..100. */
	public int getLevel() {
		return index >= 0 && index < waveform.length ? waveform[index] : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		for (int x = 0; x < width; x += 2) {
			// On a 400-px view, x 0 shows peak index - 100 and x 200 shows the peak at index.
			int i = index + (x - width / 2) / 2;
			if (i >= 0 && i < waveform.length) {
				paint.setColor(i < index ? 0xFF3070C0 : 0xFF80C0FF);
				// A peak of 100 spans the whole height.
				float half = waveform[i] * height / 200f;
				canvas.drawRect(x, height / 2f - half, x + 2, height / 2f + half, paint);
			}
		}
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(width / 2f - 1, 0, width / 2f + 1, height, paint);
	}
}
