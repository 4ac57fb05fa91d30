package com.jallevex.djmixer.djmusic;

import static com.jallevex.djmixer.djmusic.Helpers.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static ViewGroup content(android.app.Activity activity) {
		// The activity's root content view, whose first child holds that screen's own layout.
		return activity.findViewById(android.R.id.content);
	}

	@Test
	public void theBrowserListsTheMusicMp3sAndTheOneTappedLoads() throws Exception {
		BrowserActivity empty = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		// With no songs yet, the list shows the browser_empty text in its empty view.
		assertEquals(empty.getString(R.string.browser_empty), ((TextView) empty.getListView().getEmptyView()).getText());
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// Robolectric's public Music folder may not exist yet, so it is created before the copy.
		music.mkdirs();
		Files.copy(new File(Helpers.song("tone.mp3")).toPath(), new File(music, "tone.mp3").toPath());
		// A file that is not an mp3 is added so that the list count proves the filter.
		Files.writeString(new File(music, "notes.txt").toPath(), "not a song");
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.onSongRequested(2);
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// Building the browser from the fired intent gives it the same extras, including the
		// request for deck 2.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, request.intent).setup().get();
		ListView list = browser.getListView();
		assertEquals(1, list.getCount());
		assertEquals("tone.mp3", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		// The browser's own result code and intent are passed back to the main screen under the
		// original request.
		shadowOf(screen).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		Launch.idleUntil(() -> !screen.turnTable.loading2);
		// The title is the file name without its extension.
		assertEquals("tone", screen.turnTable.song2.title);
	}

	@Test
	public void settingsWriteWhatTheScreenReadsAndANewSkinRestartsIt() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.settingsButton.performClick();
		ParametersActivity parameters = Robolectric.buildActivity(ParametersActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		((CheckBoxPreference) parameters.findPreference("pref_enableAutomix")).setChecked(true);
		android.preference.Preference skin = parameters.findPreference("pref_skin");
		// The skin preference's listener returns true for "4", so the change is kept.
		assertTrue(skin.getOnPreferenceChangeListener().onPreferenceChange(skin, "4"));
		// On resume the screen rereads the settings. A changed skin makes it finish and start a
		// new instance of itself.
		Launch.controller.pause().resume();
		assertTrue(screen.turnTable.automix);
		assertTrue(screen.isFinishing());
		assertEquals(TwinTurnTableActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachSamplePadPlaysItsSample() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.samplesButton.performClick();
		SamplesActivity samples = Robolectric.buildActivity(SamplesActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		// The pads are the children of the sample screen's layout, in the same order as SAMPLES.
		ViewGroup pads = (ViewGroup) content(samples).getChildAt(0);
		for (int i = 0; i < SamplesActivity.SAMPLES.length; i++) {
			pads.getChildAt(i).performClick();
			// Each pad plays the sample resource at its own index through the screen's soundPool.
			assertTrue(shadowOf(samples.soundPool).wasResourcePlayed(SamplesActivity.SAMPLES[i]));
		}
	}

	@Test
	public void linksOpenTheirScreenOnceTheServiceConnects() {
		// Each link host is paired with the screen it should open. The turntable host opens
		// nothing beyond the main screen.
		String[][] links = { { "browser", "BrowserActivity" }, { "params", "ParametersActivity" },
				{ "sampler", "SamplesActivity" }, { "turntable", null } };
		for (String[] link : links) {
			// Each link opens through Launch, so the service and controller are replaced every
			// round.
			TwinTurnTableActivity screen = Launch.open(new Intent(Intent.ACTION_VIEW, Uri.parse("djmixer://" + link[0])));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The short class name starts with a dot when the class lies in the app's package, so
			// the dot is dropped before comparing.
			assertEquals(link[1], next == null ? null : next.getComponent().getShortClassName().substring(1));
			if (next != null && link[0].equals("browser")) {
				// The browser link asks for deck 1 through a requestCode extra.
				assertEquals(1, next.getIntExtra("requestCode", 0));
			}
		}
	}

	@Test
	public void aSongRequestShowsALoadedAdAtMostEveryTwoMinutesThenOpensTheBrowser() {
		TwinTurnTableActivity screen = Launch.open((String) null);
		screen.onSongRequested(1);
		// The first request shows the ad, which the stub SDK closes at once, and stores when it
		// was shown.
		long shown = settings().getLong("pref_last_admob_shown_ts", 0);
		assertTrue(shown > 0);
		assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		screen.onSongRequested(2);
		// A second request within two minutes shows no ad, so the stored time stays unchanged and
		// the browser opens directly for deck 2.
		assertEquals(shown, settings().getLong("pref_last_admob_shown_ts", 0));
		assertEquals(2, shadowOf(screen).getNextStartedActivityForResult().requestCode);
	}
}
