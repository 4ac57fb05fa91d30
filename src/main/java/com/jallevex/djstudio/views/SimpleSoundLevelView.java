/*
 * Draws a bar whose width is level percent of the view, red above 90 and green otherwise.
 */
package com.jallevex.djstudio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A level 0..100 drawn as a bar. */
public class SimpleSoundLevelView extends View {
	/**
	 * Writing level directly skips the redraw that setLevel requests.
	 */
	public int level;
	private final Paint paint = new Paint();

	public SimpleSoundLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLevel(int level) {
		this.level = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(level > 90 ? 0xFFE04040 : 0xFF40C040);
		canvas.drawRect(0, 0, getWidth() * level / 100f, getHeight(), paint);
	}
}
