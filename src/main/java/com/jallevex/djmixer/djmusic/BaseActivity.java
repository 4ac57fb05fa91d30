/*
 * Binds each screen to the turntable service from creation to destruction and keeps the service
 * object in turnTable while connected. A subclass that also implements TurnTableListener is
 * attached on connection, which also starts the service's mixer thread. turnTable stays null
 * before the connection arrives and after it drops, so subclasses must check it.
 */
package com.jallevex.djmixer.djmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.service.TurnTableService;

/** A screen bound to the TurnTableService for as long as it lives. */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {
	protected TurnTableService turnTable;
	protected AudioManager audioManager;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		bindService(new Intent(this, TurnTableService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(this);
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast holds only because the service runs in this process and returns its
		// LocalBinder.
		turnTable = ((TurnTableService.LocalBinder) binder).getService();
		if (this instanceof TurnTableListener) {
			turnTable.attach((TurnTableListener) this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		turnTable = null;
	}
}
