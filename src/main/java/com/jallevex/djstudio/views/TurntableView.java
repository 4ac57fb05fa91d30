/*
 * Draws a deck's platter and, on touch, either requests a song for an empty deck or scrubs the
 * loaded track. A drag moves the shown position with seekTo, and playback follows only on release
 * through commitSeek, so the mixer keeps playing from the old frame during the drag. While
 * spinning, each redraw derives the angle from the track's position.
 */
package com.jallevex.djstudio.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.Prefs;

/**
 * A deck's platter, labelled with its song's title. While spinning it turns with the position, one
 * turn per 1.8 s. A tap on an empty deck asks for a song; dragging a loaded platter scrubs.
 */
public class TurntableView extends View {
	private static final int TURN_MS = 1800;

	public boolean spinning;
	/** The platter's rotation, in degrees. */
	public float angle;
	public String label = "";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TurnTableListener listener;
	private TurnTableService turnTable;
	private int deck;
	private double touchAngle, target;

	public TurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListener(TurnTableListener listener) {
		this.listener = listener;
	}

	public void bind(TurnTableService turnTable, int deck) {
		this.turnTable = turnTable;
		this.deck = deck;
		refreshTrack();
	}

	public void startSpinning() {
		spinning = true;
		invalidate();
	}

	public void stopSpinning() {
		spinning = false;
	}

	public void onTrackLoaded() {
		angle = 0;
		refreshTrack();
	}

	public void refreshTrack() {
		// Relies on the service's song for this deck being set whenever its player is.
		label = player() == null ? "" : deck == 1 ? turnTable.song1.title : turnTable.song2.title;
		invalidate();
	}

	private DeckTrack player() {
		return turnTable == null ? null : deck == 1 ? turnTable.player1 : turnTable.player2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DeckTrack player = player();
		if (spinning && player != null) {
			// A position of 2700 ms gives 900 / 1800 of a turn, 180 degrees.
			angle = player.position % TURN_MS * 360f / TURN_MS;
		}
		float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y);
		paint.setColor(0xFF202020);
		canvas.drawCircle(x, y, r, paint);
		paint.setColor(0xFFC03030);
		canvas.drawCircle(x, y, r / 3, paint);
		canvas.save();
		canvas.rotate(angle, x, y);
		paint.setColor(0xFFE0E0E0);
		canvas.drawRect(x - 3, y - r, x + 3, y - r / 3, paint);
		canvas.restore();
		paint.setTextSize(r / 8);
		canvas.drawText(label, x, y + r / 16, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DeckTrack player = player();
		if (player == null) {
			if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
				listener.onSongRequested(deck == 1 ? Prefs.REQUEST_DECK_1 : Prefs.REQUEST_DECK_2);
			}
			return true;
		}
		double a = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Scrubbing starts from the shown position.
			target = player.position;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			double turn = (a - touchAngle) / (2 * Math.PI);
			// Removes whole turns so that crossing the left side, where atan2 jumps between pi and
			// -pi, counts as a small move: a raw turn of -0.99 becomes 0.01.
			turn -= Math.round(turn);
			// One full turn moves 1800 ms, kept within 0..duration.
			target = Math.max(0, Math.min(player.duration, target + turn * TURN_MS));
			player.seekTo((int) target);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			player.commitSeek();
		}
		// Every event, the press included, becomes the baseline for the next move.
		touchAngle = a;
		return true;
	}
}
