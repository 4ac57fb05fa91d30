/*
 * Callbacks that the views and the turntable service use to reach the hosting screen.
 */
package com.jallevex.djstudio.listener;

public interface TurnTableListener {
	void onSongRequested(int code);

	void onTurnTableStateChanged(int eventSrc, int progress);

	void onServiceEvent(int event, int deck, int progressBarVisibility);
}
