/*
 * Runs a two-deck turntable screen: it applies a stored skin theme, inflates the deck views and
 * binds them to the inherited turnTable object when that object exists. Button listeners write
 * playback flags and seeks straight onto turnTable, while onServiceEvent and
 * onTurnTableStateChanged push service and crossfader changes back into the views. A Timer started
 * in onResume calls refreshPlayback on the UI thread about 60 times a second to wrap loops and
 * cues, redraw time labels and set each deck's volume from the crossfader. Files and actions that
 * arrive before turnTable exists wait in pendingPaths and pendingAction until onServiceConnected
 * uses them. Crossfader positions run 0 to 100; below 50 selects the deck 1 side and 50 or more
 * selects deck 2.
 */
package com.jallevex.djmixer.djmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jallevex.djstudio.listener.TurnTableListener;
import com.jallevex.djstudio.model.Song;
import com.jallevex.djstudio.player.DeckTrack;
import com.jallevex.djstudio.service.TurnTableService;
import com.jallevex.djstudio.utils.Analytics;
import com.jallevex.djstudio.utils.Prefs;
import com.jallevex.djstudio.utils.TimeUtils;
import com.jallevex.djstudio.views.FaderView;
import com.jallevex.djstudio.views.OptionPanelView;
import com.jallevex.djstudio.views.SimpleSoundLevelView;
import com.jallevex.djstudio.views.TurntableView;
import com.jallevex.djstudio.views.WaveformView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class TwinTurnTableActivity extends BaseActivity implements TurnTableListener {

	/**
	 * Skin read in onCreate; onResume compares it with the stored preference and restarts the
	 * activity when they differ.
	 */
	private int skinIndex;

	/**
	 * Slot 0 holds a file for deck 1 and slot 1 a file for deck 2; onServiceConnected loads each
	 * non-null slot and then clears it.
	 */
	private String[] pendingPaths = new String[2];
	/**
	 * Host part of the launching URI; onServiceConnected acts on "turntable", "browser", "params"
	 * and "sampler" and clears it, while any other value is left in place.
	 */
	private String pendingAction;
	/**
	 * Default preferences, read in onResume to choose which playback options are enabled.
	 */
	SharedPreferences prefs;

	ProgressBar progressBar1, progressBar2;
	TextView timeView1, timeView2;
	Button settingsButton;
	TurntableView jogView1, jogView2;
	ImageButton sideLeftButton, sideRightButton;
	RelativeLayout optionStub1, optionStub2;
	OptionPanelView optionPanel1, optionPanel2;
	SimpleSoundLevelView levelView1, levelView2;
	WaveformView waveformView1, waveformView2;
	TextView titleView1, titleView2;
	ToggleButton playButton1, playButton2;
	Button cueButton1, cueButton2;
	Button callButton1, callButton2;

	/**
	 * Released in onDestroy when it is not null.
	 */
	PowerManager.WakeLock wakeLock;

	FaderView fader;

	ToggleButton recordButton;
	ToggleButton automixButton;
	ImageButton samplesButton;

	/**
	 * Created in onResume, and cancelled and set to null in onPause and onDestroy, so at most one
	 * timer refreshes the screen while the activity is visible.
	 */
	Timer refreshTimer;
	TimerTask refreshTask;

	ViewAnimator discSwitcher;

	/**
	 * Stays null when ads are disabled in preferences, so every use checks for null or runs only
	 * when ads were set up.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Request code of the deck waiting for a song; openBrowser passes it on, and the ad close
	 * listener reopens the browser only while it is above 0.
	 */
	private int browseRequestCode;

	/**
	 * Copied onto turnTable.automix by syncAutomix; the automix button flips it, and onResume
	 * reloads it from pref_enableAutomix with a default of false.
	 */
	boolean automixEnabled = false;
	/**
	 * Loaded from pref_enableWF in onResume with a default of true; it gates waveform positioning,
	 * level meters, waveform redraws and waveform visibility changes.
	 */
	private boolean waveformEnabled = false;

	/**
	 * The theme is applied and the title bar removed before initViews sets the content view,
	 * because both must happen before the layout is inflated to take effect.
	 */
	@Override
	public void onCreate(Bundle state) {

		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Skins 1 to 6 map to their own styles; 0 or any other stored value uses the default
		// style.
		int skin = getSharedPreferences(Prefs.SKIN_PREFS, 0).getInt(
				Prefs.KEY_SKIN, 0);

		switch (skin) {
		case 1:
			setTheme(R.style.skin1);
			break;
		case 2:
			setTheme(R.style.skin2);
			break;
		case 3:
			setTheme(R.style.skin3);
			break;
		case 4:
			setTheme(R.style.skin4);
			break;
		case 5:
			setTheme(R.style.skin5);
			break;
		case 6:
			setTheme(R.style.skin6);
			break;
		default:
			setTheme(R.style.skin_default);
			break;
		}
		skinIndex = skin;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The service is started here so it keeps running on its own; it is stopped only through
		// stopTurnTableService when the user leaves.
		startService(new Intent(getBaseContext(), TurnTableService.class));

		initViews();

		// Shows the deck 1 disc, but switchDisc does nothing while turnTable is still null, so
		// onConfigurationChanged and crossfader events repeat it later.
		switchDisc(0);

		// Ads are set up only when pref_enableAds is true, which is its default; otherwise
		// interstitialAd remains null.
		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("pref_enableAds",
						true)) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd
			.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			requestAd();

			// When an ad closes after a song request, the browser opens so the pending deck still
			// gets its song, and the next ad starts loading straight away.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if (browseRequestCode > 0) {
						openBrowser();
					}
					requestAd();
				}
			});
		}

		// An audio/mpeg URI is queued for deck 1, and any other URI keeps only its host as an
		// action; both wait for onServiceConnected.
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String type = intent.getType();
				if (type != null && type.equals("audio/mpeg")) {
					pendingPaths[0] = uri.getPath();
				} else {
					pendingAction = uri.getHost();
				}
			}
		}

	}

	/**
	 * Called from onCreate and again from onConfigurationChanged, so it re-inflates the layout and
	 * replaces every view field. Any throwable inside shows a toast and is logged, leaving the
	 * fields after the failing step as they were. The bind calls pass turnTable even when it is
	 * null; onServiceConnected binds again once the service is up.
	 */
	private void initViews() {
		setContentView(R.layout.activity_twinturntable);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		try {
			waveformView1 = findViewById(R.id.waveform1);
			waveformView2 = findViewById(R.id.waveform2);

			timeView1 = findViewById(R.id.tv_time_1);
			timeView2 = findViewById(R.id.tv_time_2);

			settingsButton = findViewById(R.id.btn_settings);

			sideLeftButton = findViewById(R.id.side_left_btn);
			sideRightButton = findViewById(R.id.side_right_btn);

			optionStub1 = findViewById(R.id.stub_option_1);
			// Both option panels share the child id view_optionpanelview, so each is found inside
			// its own stub container rather than from the activity root.
			optionPanel1 = optionStub1
					.findViewById(R.id.view_optionpanelview);
			optionPanel1.setListener(this);

			optionStub2 = findViewById(R.id.stub_option_2);
			optionPanel2 = optionStub2
					.findViewById(R.id.view_optionpanelview);
			optionPanel2.setListener(this);

			jogView1 = findViewById(R.id.view_jog_1);
			jogView2 = findViewById(R.id.view_jog_2);

			levelView1 = findViewById(R.id.soundlevel_1);
			levelView2 = findViewById(R.id.soundlevel_2);

			titleView1 = findViewById(R.id.tv_title_1);
			titleView2 = findViewById(R.id.tv_title_2);

			playButton1 = findViewById(R.id.btn_play_1);
			playButton2 = findViewById(R.id.btn_play_2);

			cueButton1 = findViewById(R.id.btn_cue_1);
			cueButton2 = findViewById(R.id.btn_cue_2);

			callButton1 = findViewById(R.id.btn_call_1);
			callButton2 = findViewById(R.id.btn_call_2);

			findViewById(R.id.layout_fader).setEnabled(false);

			fader = findViewById(R.id.fader);

			progressBar1 = findViewById(R.id.progress_1);
			progressBar2 = findViewById(R.id.progress_2);

			recordButton = findViewById(R.id.btn_record);
			automixButton = findViewById(R.id.btn_automix);
			samplesButton = findViewById(R.id.btn_samples);

			discSwitcher = findViewById(R.id.layout_discs);

			// Tapping a time label flips showRemaining, which refreshPlayback reads to choose
			// between elapsed and remaining time.
			timeView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (turnTable != null) {
						if (turnTable.player1 != null) {
							turnTable.player1.showRemaining = !turnTable.player1.showRemaining;
						}
					}
				}
			});
			timeView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (turnTable != null) {
						if (turnTable.player2 != null) {
							turnTable.player2.showRemaining = !turnTable.player2.showRemaining;
						}
					}
				}
			});

			settingsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(TwinTurnTableActivity.this, ParametersActivity.class));
				}
			});

			jogView1.setListener(this);
			jogView2.setListener(this);

			sideLeftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 0 and 100 are the two ends of the crossfader range, so switchDisc shows disc
					// 1 or disc 2 respectively.
					switchDisc(0);
				}
			});

			sideRightButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switchDisc(100);
				}
			});

			// On press the deck jumps back to cueStart, but only while a cue is active. Returning
			// true consumes every touch event, so the pressed look is set and cleared by hand on
			// down and up.
			cueButton1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (turnTable != null) {
						if (turnTable.player1 != null) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (turnTable.player1.cueActive) {
									turnTable.player1.seekTo(turnTable.player1.cueStart);
									turnTable.player1.commitSeek();
								}
								if (v != null) {
									v.setPressed(true);
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (v != null) {
									v.setPressed(false);
								}
							}
						}
					}
					return true;
				}
			});

			cueButton2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (turnTable != null) {
						if (turnTable.player2 != null) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								if (turnTable.player2.cueActive) {
									turnTable.player2.seekTo(turnTable.player2.cueStart);
									turnTable.player2.commitSeek();
								}
								if (v != null) {
									v.setPressed(true);
								}
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								if (v != null) {
									v.setPressed(false);
								}
							}
						}
					}
					return true;
				}
			});

			// On press this seeks to loopStart whether or not a loop is active, then marks the
			// button pressed until the finger lifts.
			callButton1.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (turnTable != null) {
						if (turnTable.player1 != null) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								turnTable.player1.seekTo(turnTable.player1.loopStart);
								turnTable.player1.commitSeek();
							}

							if (v != null) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									v.setPressed(true);
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
									v.setPressed(false);
								}
							}
						}
					}
					return true;
				}
			});
			callButton2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (turnTable != null) {
						if (turnTable.player2 != null) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								turnTable.player2.seekTo(turnTable.player2.loopStart);
								turnTable.player2.commitSeek();
							}

							if (v != null) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									v.setPressed(true);
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
									v.setPressed(false);
								}
							}
						}
					}
					return true;
				}
			});

			// Flips the deck's playing flag on turnTable and makes the jog wheel follow the new
			// state; the toggle widget changes its own checked state.
			playButton1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (turnTable != null) {
						if (turnTable.player1 != null) {

							turnTable.playing1 = !turnTable.playing1;

							if (jogView1 != null) {
								if (turnTable.playing1) {
									jogView1.startSpinning();
								} else {
									jogView1.stopSpinning();
								}
							}
						}
					}
				}
			});
			playButton2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (turnTable != null) {
						if (turnTable.player2 != null) {

							turnTable.playing2 = !turnTable.playing2;

							if (jogView2 != null) {
								if (turnTable.playing2) {
									jogView2.startSpinning();
								} else {
									jogView2.stopSpinning();
								}
							}
						}
					}
				}
			});

			// After toggling, the button is set from recorder.isRecording(), so it shows the
			// recorder's real state rather than the click.
			recordButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (turnTable != null) {
						if (turnTable.recorder != null) {
							turnTable.recorder.toggle();
							recordButton.setChecked(turnTable.recorder.isRecording());
						}
					}
				}
			});
			// Only the in-memory flag changes here; onResume reloads it from preferences.
			automixButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					automixEnabled = !automixEnabled;
					syncAutomix();
				}
			});

			samplesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TwinTurnTableActivity.this, SamplesActivity.class));
				}
			});

			fader.setListener(this);

			// These binds may receive a null turnTable on first creation; after a rotation they
			// reconnect the new views to the running service.
			if (optionPanel1 != null) {
				optionPanel1.bind(turnTable, 1);
			}
			if (optionPanel2 != null) {
				optionPanel2.bind(turnTable, 2);
			}

			if (jogView1 != null) {
				jogView1.bind(turnTable, 1);
			}
			if (jogView2 != null) {
				jogView2.bind(turnTable, 2);
			}

			if (waveformView1 != null) {
				waveformView1.bind(turnTable, 1);
			}
			if (waveformView2 != null) {
				waveformView2.bind(turnTable, 2);
			}

			if (fader != null) {
				fader.bind(turnTable);
			}

			// Restores the record, automix, play and title states onto the freshly inflated views,
			// for example after a rotation.
			if (turnTable != null) {
				if (turnTable.recorder != null) {
					if (recordButton != null) {
						recordButton.setChecked(turnTable.recorder.isRecording());
					}
				}
			}

			if (turnTable != null) {
				if (automixButton != null) {
					automixButton.setChecked(automixEnabled);
				}
			}

			if (turnTable != null) {
				playButton1.setChecked(turnTable.playing1);
				playButton2.setChecked(turnTable.playing2);

				if (turnTable.player1 != null) {
					titleView1.setText(turnTable.song1.title);
				}
				if (turnTable.player2 != null) {
					titleView2.setText(turnTable.song2.title);
				}
			}
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(),
					"Error occured during initialization, please contact support.", Toast.LENGTH_LONG)
					.show();
			Log.e("DEBUG", "initialization failed :" + e.getLocalizedMessage());
		}
	}

	/**
	 * index is a crossfader position. Landscape shows both decks' controls and time labels.
	 * Portrait shows only deck 1 for index 50 or less and only deck 2 above 50; for example 50
	 * shows deck 1 and 51 shows deck 2. Waveform visibility changes only when waveforms are
	 * enabled, and other orientations change nothing. Exceptions are printed and not rethrown.
	 */
	private void updateControlVisibility(int index) {
		try {
			Configuration newConfig = getResources().getConfiguration();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.layout_controls_1).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_time_1).setVisibility(View.VISIBLE);

				findViewById(R.id.layout_controls_2).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_time_2).setVisibility(View.VISIBLE);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (index <= 50) {

					findViewById(R.id.layout_controls_2).setVisibility(View.GONE);
					findViewById(R.id.tv_time_2).setVisibility(View.GONE);

					findViewById(R.id.layout_controls_1).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_time_1).setVisibility(View.VISIBLE);

					if (waveformEnabled) {
						findViewById(R.id.waveform1).setVisibility(View.VISIBLE);
						findViewById(R.id.waveform2).setVisibility(View.GONE);
					}
				} else {

					findViewById(R.id.layout_controls_1).setVisibility(View.GONE);
					findViewById(R.id.tv_time_1).setVisibility(View.GONE);

					findViewById(R.id.layout_controls_2).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_time_2).setVisibility(View.VISIBLE);

					if (waveformEnabled) {
						findViewById(R.id.waveform1).setVisibility(View.GONE);
						findViewById(R.id.waveform2).setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (NullPointerException e) {
			System.out.println("NPE encountered in body");
		} catch (Throwable t) {
			System.out.println("Regular Throwable: " + t.getMessage());
		}
	}

	/**
	 * Called only where interstitialAd has been created: in onCreate and after each ad closes.
	 */
	final void requestAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Request for Ads
		interstitialAd.loadAd(adRequest);
	}

	private Handler handler = new Handler();

	/**
	 * Copies the automix flag to turnTable. While automix is on, an empty deck that is not loading
	 * pushes the fader toward the other deck. No player1 moves it to 100 and no player2 moves it
	 * to 0; if both are empty, both calls run and it ends at 0. faderAtEdge is false only for
	 * crossfader values 25 to 75; for example 80 gives true and 50 gives false.
	 */
	public final void syncAutomix() {
		if (turnTable != null) {
			turnTable.automix = automixEnabled;
			if (automixEnabled) {
				if (turnTable.player1 == null && !turnTable.loading1) {
					turnTable.moveFader(100);
				}
				if (turnTable.player2 == null && !turnTable.loading2) {
					turnTable.moveFader(0);
				}

				if (turnTable.getCrossfader() >= 25 && turnTable.getCrossfader() <= 75) {
					turnTable.faderAtEdge = false;
				} else {
					turnTable.faderAtEdge = true;
				}
			}
		}

		if (automixButton != null) {
			automixButton.setChecked(automixEnabled);
		}

		if (fader != null && turnTable != null) {
			// The automix length comes from a string preference defaulting to "5000"; a value that
			// is not a number is logged and the length is left unchanged.
			String length = PreferenceManager.getDefaultSharedPreferences(
					getApplicationContext()).getString(
							"pref_automix_length", "5000");
			try {
				turnTable.setAutomixLength(Integer.parseInt(length));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * code is the deck's browse request code. The interstitial appears only if ads are enabled,
	 * enough time has passed and an ad is loaded; the timestamp is saved first, and onAdClosed
	 * then opens the browser. For example, with the last ad at 1,000,000 ms and a request at
	 * 1,100,000 ms, 1,120,000 is not below 1,100,000, so the browser opens at once.
	 */
	@Override
	public final void onSongRequested(int code) {
		browseRequestCode = code;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		long lastDisplay = prefs.getLong("pref_last_admob_shown_ts", 0);
		// an interstitial is shown at most once every two minutes
		if (prefs.getBoolean("pref_enableAds", true)
				&& (lastDisplay + 120000L < System
						.currentTimeMillis())
				&& interstitialAd != null && interstitialAd.isLoaded()) {
			prefs.edit()
			.putLong("pref_last_admob_shown_ts",
					System.currentTimeMillis()).commit();
			interstitialAd.show();
		} else {
			openBrowser();
		}
	}

	/**
	 * Only events from the service or the fader view are handled. The disc and controls switch
	 * only when progress lands on the other side of 50 from the crossfader value turnTable still
	 * holds. For example, a current value of 60 and progress 40 switches sides, while progress of
	 * exactly 50 never does. The play buttons and jog spin are then synced to the playing flags.
	 */
	@Override
	public final void onTurnTableStateChanged(int eventSrc, int progress) {
		if (fader != null && (eventSrc == R.id.service || eventSrc == R.id.fader)) {
			if (turnTable != null) {
				if ((progress < 50 && turnTable.getCrossfader() >= 50)
						|| (progress > 50 && turnTable.getCrossfader() <= 50)) {
					switchDisc(progress);
					updateControlVisibility(progress);
				}

				if (turnTable.player1 != null) {
					if (turnTable.playing1) {
						if (playButton1 != null) {
							playButton1.setChecked(true);
						}
						if (jogView1 != null) {
							jogView1.startSpinning();
						}
					} else {
						if (playButton1 != null) {
							playButton1.setChecked(false);
						}
						if (jogView1 != null) {
							jogView1.stopSpinning();
						}
					}
				}
				if (turnTable.player2 != null) {
					if (turnTable.playing2) {
						if (playButton2 != null) {
							playButton2.setChecked(true);
						}
						if (jogView2 != null) {
							jogView2.startSpinning();
						}
					} else {
						if (playButton2 != null) {
							playButton2.setChecked(false);
						}
						if (jogView2 != null) {
							jogView2.stopSpinning();
						}
					}
				}
			}

			// A service event moves the fader view to match, and a fader event writes the view's
			// position into turnTable; this step comes after the crossing test above, which
			// therefore compares against the old value.
			if (eventSrc == R.id.service) {
				fader.setPosition(progress);
			} else if (eventSrc == R.id.fader) {
				if (turnTable != null) {
					turnTable.setCrossfader(fader.getPosition());
				}
			}
		}
	}

	/**
	 * Once posted, uiUpdater refreshes every deck's playback state and reposts itself every 16 ms
	 * until onPause or onDestroy removes it.
	 */
	Handler uiHandler = new Handler();
	Runnable uiUpdater = new Runnable() {
		public void run() {
			refreshPlayback(-1);
			uiHandler.postDelayed(uiUpdater, 16);
		}
	};

	/**
	 * The deck is 1 or 2. The UI refresh posted at the end redraws that deck, or both decks for
	 * any other value.
	 */
	public final void onServiceEvent(int event, final int deck, int progressBarVisibility) {

		// Nothing runs while turnTable is null, including the refresh posted at the end. Each
		// event code is tested in its own if, and one call carries one code. 4 reports a load
		// error, 1 rewinds to the cue or stops the deck, 2 and 3 finish and start loading, 5 and 6
		// rebind or update a waveform, and 7 passes the third argument on as a crossfader
		// position.
		if (turnTable != null) {
			// load error
			if (event == 4) {
				Toast.makeText(getApplicationContext(),
						getResources().getText(R.string.load_file_error), Toast.LENGTH_LONG)
						.show();
				if (progressBar1 != null) {
					if (deck == 1) {
						// Any deck other than 1 is treated as deck 2.
						progressBar1.setVisibility(View.GONE);
					} else {
						progressBar2.setVisibility(View.GONE);
					}
				}
			}

			// With a cue active the deck loops back to cueStart; otherwise the jog stops and the
			// playing flag and button are cleared. The deck's player, jog and play button must all
			// exist or nothing happens.
			if (event == 1) {
				if (deck == 1) {
					if (turnTable.player1 != null && jogView1 != null && playButton1 != null) {
						if (turnTable.player1.cueActive) {
							turnTable.player1.seekTo(turnTable.player1.cueStart);
							turnTable.player1.commitSeek();
						} else {
							jogView1.stopSpinning();

							if (turnTable != null) {
								turnTable.playing1 = false;
								playButton1.setChecked(turnTable.playing1);
							}
						}
					}
				} else if (deck == 2) {
					if (turnTable.player2 != null && jogView2 != null && playButton2 != null) {
						if (turnTable.player2.cueActive) {
							turnTable.player2.seekTo(turnTable.player2.cueStart);
							turnTable.player2.commitSeek();
						} else {
							jogView2.stopSpinning();

							if (turnTable != null) {
								turnTable.playing2 = false;
								playButton2.setChecked(turnTable.playing2);
							}
						}

					}
				}
			}

			// deck finished loading
			if (event == 2) {
				// The player and every listed view must exist; if any is missing, the progress bar
				// stays visible and the panel and jog are not rebound.
				if (deck == 1) {
					if (turnTable != null && turnTable.player1 != null && progressBar1 != null && optionPanel1 != null && jogView1 != null) {
						progressBar1.setVisibility(View.GONE);
						optionPanel1.bind(turnTable, 1);
						jogView1.bind(turnTable, 1);
						jogView1.onTrackLoaded();
					}

				} else if (deck == 2) {
					if (turnTable != null && turnTable.player2 != null && progressBar2 != null && optionPanel2 != null && jogView2 != null) {
						progressBar2.setVisibility(View.GONE);
						optionPanel2.bind(turnTable, 2);
						jogView2.bind(turnTable, 2);
						jogView2.onTrackLoaded();
					}
				}
			}

			// deck started loading
			if (event == 3) {
				// While loading, the option panel is hidden, the progress bar shown, the title
				// replaced by the progress message and the deck marked as not playing.
				if (deck == 1) {
					if (optionStub1 != null) {
						optionStub1.setVisibility(View.GONE);
					}
					if (progressBar1 != null) {
						progressBar1.setVisibility(View.VISIBLE);
					}
					if (jogView1 != null) {
						jogView1.stopSpinning();
					}
					if (titleView1 != null) {
						titleView1.setText(getText(R.string.progress_dialog_msg).toString());
					}
					if (turnTable != null && playButton1 != null) {
						turnTable.playing1 = false;
						playButton1.setChecked(false);
					}
				} else if (deck == 2) {
					if (optionStub2 != null) {
						optionStub2.setVisibility(View.GONE);
					}
					if (progressBar2 != null) {
						progressBar2.setVisibility(View.VISIBLE);
					}
					if (jogView2 != null) {
						jogView2.stopSpinning();
					}
					if (titleView2 != null) {
						titleView2.setText(getText(R.string.progress_dialog_msg).toString());
					}
					if (turnTable != null && playButton2 != null) {
						turnTable.playing2 = false;
						playButton2.setChecked(false);
					}
				}
			}

			if (event == 5) {
				if (deck == 1 && waveformView1 != null) {
					waveformView1.bind(turnTable, 1);
				} else if (deck == 2 && waveformView2 != null) {
					waveformView2.bind(turnTable, 2);
				}
			}

			if (event == 6) {
				if (deck == 1 && waveformView1 != null) {
					waveformView1.updateWaveform(turnTable, 1);
				} else if (deck == 2 && waveformView2 != null) {
					waveformView2.updateWaveform(turnTable, 2);
				}
			}

			if (event == 7) {
				// This reuses the crossfader path as if the service had sent it, so the fader
				// view, disc side and play buttons update together.
				onTurnTableStateChanged(R.id.service, progressBarVisibility);
			}

			// The refresh is posted to the handler so it runs after the current work; deck 1 or 2
			// refreshes that deck, and any other value refreshes both.
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (deck == 1) {
							refreshPlayback(1);
						} else if (deck == 2) {
							refreshPlayback(2);
						} else {
							refreshPlayback(1);
							refreshPlayback(2);
						}
					}
				});
			}
		}
	}

	public final void stopTurnTableService() {
		stopService(new Intent(getBaseContext(), TurnTableService.class));
	}

	/**
	 * A deck of -1, as the timers pass, skips the title and jog track refresh; 1 or 2 refreshes
	 * that deck's title and jog too. Views are invalidated even when turnTable is null.
	 */
	public final void refreshPlayback(int deck) {
		if (turnTable != null) {

			if (turnTable.player1 != null) {
				// Negative positions are clamped to 0 before they are used for wrapping, labels or
				// the waveform.
				if (turnTable.player1.position <= 0) {
					turnTable.player1.position = 0;
				}

				// Loop and cue wrapping applies only to players that are not DeckTrack, and an
				// active loop takes precedence over the cue. For example, with loopEnd at 8000 and
				// position 8010, the deck seeks back to loopStart.
				if (!(turnTable.player1 instanceof DeckTrack)) {
					if (turnTable.player1.loopActive) {
						if (turnTable.player1.position >= turnTable.player1.loopEnd) {
							turnTable.player1.seekTo(turnTable.player1.loopStart);
						}
					} else if (turnTable.player1.cueActive) {

						if (turnTable.player1.position >= turnTable.player1.cueEnd) {
							turnTable.player1.seekTo(turnTable.player1.cueStart);
						}
					}
				}

				// With showRemaining set, a duration of 180000 and a position of 45000 show "-"
				// followed by formatTime(135000).
				if (timeView1 != null && turnTable.player1.showRemaining) {
					timeView1.setText("-" + TimeUtils.formatTime(turnTable.player1.duration - turnTable.player1.position));
				} else {
					timeView1.setText(TimeUtils.formatTime(turnTable.player1.position));
				}

				// The crossfader splits volume between the decks: at 30, deck 1 gets 100 - 30 = 70
				// and deck 2 gets 30.
				turnTable.player1.faderVolume = 100 - turnTable.getCrossfader();
				turnTable.player1.applyVolume();
			}

			if (turnTable.player2 != null) {
				if (turnTable.player2.position <= 0) {
					turnTable.player2.position = 0;
				}

				if (!(turnTable.player2 instanceof DeckTrack)) {
					if (turnTable.player2.loopActive) {
						if (turnTable.player2.position >= turnTable.player2.loopEnd) {
							turnTable.player2.seekTo(turnTable.player2.loopStart);
						}
					} else if (turnTable.player2.cueActive) {
						if (turnTable.player2.position >= turnTable.player2.cueEnd) {
							turnTable.player2.seekTo(turnTable.player2.cueStart);
						}
					}
				}
				if (timeView2 != null && turnTable.player2.showRemaining) {
					timeView2.setText("-" + TimeUtils.formatTime(turnTable.player2.duration - turnTable.player2.position));
				} else {
					timeView2.setText(TimeUtils.formatTime(turnTable.player2.position));
				}

				turnTable.player2.faderVolume = turnTable.getCrossfader();
				turnTable.player2.applyVolume();
			}

			// The waveform position index is worked out by turnTable from the player position, one
			// method per deck.
			if (turnTable.player1 != null && waveformView1 != null && waveformEnabled) {
				waveformView1
				.setPosition(turnTable.getWaveformIndex1(turnTable.player1.position));
			}

			if (turnTable.player2 != null && waveformView2 != null && waveformEnabled) {
				waveformView2
				.setPosition(turnTable.getWaveformIndex2(turnTable.player2.position));
			}

			// The meter shows the waveform level scaled by the deck gain as a percentage; for
			// example, a level of 80 with gain 50 gives 40.
			if (turnTable.player1 != null && waveformView1 != null && waveformEnabled) {
				levelView1.setLevel(waveformView1.getLevel() * turnTable.player1.gain / 100);
			}

			if (turnTable.player2 != null && waveformView2 != null && waveformEnabled) {
				levelView2.setLevel(waveformView2.getLevel() * turnTable.player2.gain / 100);
			}

			if (turnTable.player1 != null && deck == 1) {
				titleView1.setText(turnTable.song1.title);
				if (jogView1 != null) {
					jogView1.refreshTrack();
				}
			}
			if (turnTable.player2 != null && deck == 2) {
				titleView2.setText(turnTable.song2.title);
				if (jogView2 != null) {
					jogView2.refreshTrack();
				}
			}
		}

		if (jogView1 != null) {
			jogView1.invalidate();
		}
		if (jogView2 != null) {
			jogView2.invalidate();
		}

		if (waveformView1 != null && waveformEnabled) {
			waveformView1.invalidate();
		}
		if (waveformView2 != null && waveformEnabled) {
			waveformView2.invalidate();
		}

		if (fader != null) {
			fader.invalidate();
		}
	}

	/**
	 * Given to turnTable.messenger in onServiceConnected. A String payload is shown as a long
	 * toast, other messages are ignored, and returning false leaves the message to any further
	 * handling.
	 */
	final Messenger serviceMessenger = new Messenger(new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {

			if (message.obj != null) {
				if (message.obj instanceof String) {
					Toast.makeText(getApplicationContext(), message.obj.toString(), Toast.LENGTH_LONG).show();
				}
			}

			return false;
		}
	}));

	/**
	 * The request code tells onActivityResult which deck the chosen file is for; the overridden
	 * startActivityForResult also puts it into the intent as an extra.
	 */
	public final void openBrowser() {
		startActivityForResult(new Intent(this, BrowserActivity.class), browseRequestCode);
	}

	/**
	 * Only RESULT_OK is handled, so a cancelled browser does nothing. The chosen path arrives in
	 * the "data" extra and becomes a Song through TimeUtils.createSong. REQUEST_DECK_1 assigns
	 * deck 1 and REQUEST_DECK_2 deck 2; with automix on, prepareAutomix gets false for deck 1,
	 * true for deck 2 and the current fader position.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data != null && data.getStringExtra("data") != null) {
				String path = data.getStringExtra("data");
				Song song = TimeUtils.createSong(getApplicationContext(),
						new File(path));
				if (song != null) {
					if (turnTable != null) {
						if (requestCode == Prefs.REQUEST_DECK_1) {
							song.deck = 1;
							if (automixEnabled && turnTable != null) {
								turnTable.prepareAutomix(false, fader.getPosition());
							}
						} else if (requestCode == Prefs.REQUEST_DECK_2) {
							song.deck = 2;
							if (automixEnabled && turnTable != null) {
								turnTable.prepareAutomix(true, fader.getPosition());
							}
						}

						turnTable.loadSong(song);

					} else {
						// With no turnTable, the song waits in slot deck - 1, so deck 2 goes to
						// slot 1; a deck of 0 or less is not queued.
						if (song.deck - 1 >= 0) {
							pendingPaths[song.deck - 1] = song.path;
						}
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Unable to open the file, please contact support.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to load song, please contact support.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Below 50 the deck 1 disc slides in from the right, and 50 or more shows deck 2 sliding from
	 * the left; for example, 50 shows deck 2. Nothing happens if the wanted disc is already
	 * showing or if the switcher or turnTable is null.
	 */
	private void switchDisc(int progress) {
		if (discSwitcher != null && turnTable != null) {
			if (progress < 50) {
				if (discSwitcher.getCurrentView().getId() == R.id.layout_disc_2) {
					discSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.anim_hide_right));
					discSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.anim_show_right));
					discSwitcher.showPrevious();
				}
			} else {
				if (discSwitcher.getCurrentView().getId() == R.id.layout_disc_1) {
					discSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.anim_hide_left));
					discSwitcher.setInAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.anim_show_left));
					discSwitcher.showNext();
				}
			}
		}
	}

	/**
	 * The layout is rebuilt for the new configuration, and the disc side and control visibility
	 * are then restored from the crossfader, since the fresh views start in their default state.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initViews();

		if (turnTable != null) {
			switchDisc(turnTable.getCrossfader());
			updateControlVisibility(turnTable.getCrossfader());
		}
	}

	/**
	 * Dialog 1 asks before leaving: Ok stops both players, stops the service and finishes; Cancel
	 * only closes the dialog. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
			dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.dialog_leave_title)
			.setMessage(R.string.dialog_leave_msg)
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {

					if (turnTable != null) {
						if (turnTable.player1 != null) {
							turnTable.player1.stop();
						}
						if (turnTable.player2 != null) {
							turnTable.player2.stop();

						}
					}

					stopTurnTableService();
					finish();
				}
			})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {

				}
			}).create();
			break;
		}

		return dialog;
	}

	/**
	 * Detaches from turnTable, stops both refresh paths so nothing redraws destroyed views, and
	 * releases the wake lock before the superclass runs.
	 */
	@Override
	protected void onDestroy() {
		if (turnTable != null) {
			turnTable.detach();
		}
		uiHandler.removeCallbacks(uiUpdater);

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		if (wakeLock != null) {
			wakeLock.release();
		}

		super.onDestroy();
	}

	/**
	 * The volume keys change the music stream without sound or vibration feedback, then mirror it
	 * into turnTable.volume as a whole percentage; for example, 7 of 15 gives 7 * 100 / 15 = 46.
	 * Back asks for confirmation when any deck has a player, otherwise it stops everything and
	 * finishes, and it returns false either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				if (turnTable != null) {
					turnTable.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				}
			}
			handled = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (audioManager != null) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				if (turnTable != null) {
					turnTable.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				}
			}
			handled = true;
			break;
		case KeyEvent.KEYCODE_BACK:

			if (turnTable != null && (turnTable.player1 != null || turnTable.player2 != null)) {
				showDialog(1);
			} else {
				if (turnTable != null) {
					if (turnTable.player1 != null) {
						turnTable.player1.stop();
					}
					if (turnTable.player2 != null) {
						turnTable.player2.stop();
					}
				}

				stopTurnTableService();
				finish();
			}
			return false;
		}

		if (handled) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Both refresh paths stop while the activity is not in front; onResume starts a new timer.
	 */
	@Override
	protected void onPause() {
		uiHandler.removeCallbacks(uiUpdater);

		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		super.onPause();
	}

	/**
	 * If the skin changed while the activity was away, it finishes and restarts itself with the
	 * same intent so the new theme is applied in onCreate; the rest of this method still runs in
	 * the current instance.
	 */
	@Override
	protected void onResume() {
		if (getSharedPreferences(Prefs.SKIN_PREFS, 0)
				.getInt(Prefs.KEY_SKIN, 0) != skinIndex) {
			finish();
			startActivity(getIntent());
		}

		if (turnTable != null) {
			turnTable.resume();
		}

		// Any old timer is cancelled first so two timers never refresh at once; 1000 / 60 is 16 ms
		// in integer division.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
		}

		refreshTimer = new Timer();
		refreshTask = new TimerTask() {
			@Override
			public void run() {
				TwinTurnTableActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshPlayback(-1);
					}
				});
			}
		};
		// redraw at about 60 frames per second
		refreshTimer.scheduleAtFixedRate(refreshTask, 0, 1000 / 60);

		// Waveform and automix settings are reloaded each time, since the settings screen may have
		// changed them; syncAutomix then passes automix on to turnTable when it exists.
		waveformEnabled = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("pref_enableWF", true);

		automixEnabled = PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("pref_enableAutomix",
						false);

		syncAutomix();

		// The radio groups live inside the option stubs, so they are looked up there rather than
		// from the activity root.
		RadioGroup layout_rg_1 = optionStub1
				.findViewById(R.id.layout_rg_1);
		RadioGroup layout_rg_2 = optionStub2
				.findViewById(R.id.layout_rg_2);

		// With pref_enableJNI off, options 1, 2 and 4 are disabled and option 3 is checked on both
		// decks; with it on, the three options are enabled again and the current choice is kept.
		if (prefs != null && !prefs.getBoolean("pref_enableJNI", true)) {
			RadioButton option1 = layout_rg_1.findViewById(R.id.rb_option_1);
			option1.setEnabled(false);
			RadioButton option2 = layout_rg_1.findViewById(R.id.rb_option_2);
			option2.setEnabled(false);
			RadioButton option4 = layout_rg_1.findViewById(R.id.rb_option_4);
			option4.setEnabled(false);

			RadioButton option3 = layout_rg_1.findViewById(R.id.rb_option_3);
			option3.setChecked(true);

			option1 = layout_rg_2.findViewById(R.id.rb_option_1);
			option1.setEnabled(false);
			option2 = layout_rg_2.findViewById(R.id.rb_option_2);
			option2.setEnabled(false);
			option4 = layout_rg_2.findViewById(R.id.rb_option_4);
			option4.setEnabled(false);

			option3 = layout_rg_2.findViewById(R.id.rb_option_3);
			option3.setChecked(true);
		} else {
			RadioButton option1 = layout_rg_1.findViewById(R.id.rb_option_1);
			option1.setEnabled(true);
			RadioButton option2 = layout_rg_1.findViewById(R.id.rb_option_2);
			option2.setEnabled(true);
			RadioButton option4 = layout_rg_1.findViewById(R.id.rb_option_4);
			option4.setEnabled(true);

			option1 = layout_rg_2.findViewById(R.id.rb_option_1);
			option1.setEnabled(true);
			option2 = layout_rg_2.findViewById(R.id.rb_option_2);
			option2.setEnabled(true);
			option4 = layout_rg_2.findViewById(R.id.rb_option_4);
			option4.setEnabled(true);
		}

		if (turnTable != null) {
			if (playButton1 != null) {
				playButton1.setChecked(turnTable.playing1);
			}

			if (playButton2 != null) {
				playButton2.setChecked(turnTable.playing2);
			}
		}

		// The fader view's position decides which deck's controls show in portrait.
		if (fader != null) {
			updateControlVisibility(fader.getPosition());
		}

		Analytics.getInstance(getApplicationContext()).trackScreen(
				"TurnTable");

		super.onResume();
	}

	/**
	 * Everything that needs turnTable runs here, after the superclass handles the connection: the
	 * messenger is attached, automix is synced, the stream volume becomes a percentage, and the
	 * record button is restored.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		super.onServiceConnected(name, binder);

		if (turnTable != null) {
			turnTable.messenger = serviceMessenger;
			// onResume ran before the service connected, so the automix setting is handed on here.
			syncAutomix();
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			turnTable.volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					* 100
					/ audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (recordButton != null) {
				if (turnTable.recorder != null) {
					recordButton.setChecked(turnTable.recorder.isRecording());
				}
			}

			// Each queued path loads into deck i + 1, so slot 0 goes to deck 1; with automix on,
			// prepareAutomix gets true for deck 2. The slot is cleared whether or not the song
			// could be opened, so it is tried only once.
			if (pendingPaths != null) {
				for (int i = 0; i < pendingPaths.length; i++) {
					if (pendingPaths[i] != null) {

						Song song = TimeUtils.createSong(getApplicationContext(),
								new File(pendingPaths[i]));

						if (song != null) {
							song.deck = i + 1;
							if (turnTable != null) {

								if (automixEnabled && turnTable != null) {
									turnTable.prepareAutomix((song.deck != 1),
											fader.getPosition());
								}

								turnTable.loadSong(song);

							} else {
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.unable_to_create_player),
												Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(),
									"Unable to open the file, please contact support.", Toast.LENGTH_SHORT)
									.show();
						}
						pendingPaths[i] = null;
					}
				}
			}

			// Each recognised action is cleared once started; "browser" asks for a song for deck
			// 1, and "turntable" needs nothing because this screen is already showing.
			if ("turntable".equals(pendingAction)) {
				pendingAction = null;
			} else if ("browser".equals(pendingAction)) {
				startActivityForResult(new Intent(this, BrowserActivity.class), Prefs.REQUEST_DECK_1);
				pendingAction = null;
			} else if ("params".equals(pendingAction)) {
				startActivityForResult(new Intent(this, ParametersActivity.class), 12344);
				pendingAction = null;
			} else if ("sampler".equals(pendingAction)) {
				startActivity(new Intent(this, SamplesActivity.class));
				pendingAction = null;
			}
		}

		// The views are bound again now that the service is connected, replacing the binds done
		// while turnTable may have been null.
		if (optionPanel1 != null) {
			optionPanel1.bind(turnTable, 1);
		}
		if (optionPanel2 != null) {
			optionPanel2.bind(turnTable, 2);
		}

		if (jogView1 != null) {
			jogView1.bind(turnTable, 1);
		}
		if (jogView2 != null) {
			jogView2.bind(turnTable, 2);
		}

		if (waveformView1 != null) {
			waveformView1.bind(turnTable, 1);
		}

		if (waveformView1 != null) {
			waveformView2.bind(turnTable, 2);
		}

		if (fader != null) {
			fader.bind(turnTable);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	/**
	 * Every startActivityForResult from this activity also puts the request code into the intent's
	 * "requestCode" extra before starting it.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra("requestCode", requestCode);
		super.startActivityForResult(intent, requestCode);
	}
}
