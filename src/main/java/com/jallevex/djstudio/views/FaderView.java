/*
 * Draws a crossfader and turns touches into a 0..100 position, reporting each change to the
 * listener with the view's id as its source. bind only copies the service's crossfader and reports
 * nothing.
 */
package com.jallevex.djstudio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.service.TurnTableService;

/** The horizontal crossfader, 0 (deck 1) to 100 (deck 2); it reports each move under its own id. */
public class FaderView extends View {
	private final Paint paint = new Paint();
	private TurnTableListener listener;
	private int position;

	public FaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(TurnTableListener listener) {
		this.listener = listener;
	}

	public void bind(TurnTableService turnTable) {
		if (turnTable != null) {
			position = turnTable.getCrossfader();
		}
		invalidate();
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
		if (listener != null) {
			// The listener has to tell this fader apart from other sources by getId.
			listener.onTurnTableStateChanged(getId(), position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() > 0) {
			// A touch at x 120 on a 400-px view gives 30; the width check avoids dividing by zero
			// before layout.
			setPosition(Math.max(0, Math.min(100, (int) (event.getX() * 100 / getWidth()))));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float height = getHeight(), x = getWidth() * position / 100f;
		paint.setColor(0xFF808080);
		canvas.drawRect(0, height / 2 - 2, getWidth(), height / 2 + 2, paint);
		paint.setColor(0xFFF0A020);
		// The knob is 24 px wide, centred at position percent of the width.
		canvas.drawRect(x - 12, 0, x + 12, height, paint);
	}
}
