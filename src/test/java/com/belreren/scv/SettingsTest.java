/*
 * Robolectric tests that change settings from the viewer and check the effect back in the viewer,
 * along with the password, About and first-start dialogs. Each settings test follows one path
 * through the helpers: settings opens the screen from the drawer with the viewer paused, tap and
 * pick choose rows and list entries, and back returns the result and resumes the viewer.
 * TouchLayoutTest reuses these helpers.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belreren.scv.browser.SetMyComicsActivity;
import com.belreren.scv.view.TouchLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Drawer: Settings; returns the settings screen. */
	static SCVSettingActivity settings(SCVActivity scv) {
		App.menu(scv, R.string.common_menu_settings);
		// The viewer is paused here as a screen on top would pause it, and back resumes it, so the
		// two must be called as a pair.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(scv);
		return App.follow(scv, SCVSettingActivity.class).get();
	}

	/** Taps the settings row with that key or title. */
	static void tap(SCVSettingActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		// A row matches by its key or by its title, so entries can be reached by their title. The
		// first match is clicked, and an unknown key fails the test.
		for (int i = 0; i < adapter.getCount(); i++) {
			Preference p = (Preference) adapter.getItem(i);
			if (key.equals(p.getKey()) || key.equals(String.valueOf(p.getTitle()))) {
				// Position and id are both i, and no row view is passed.
				list.performItemClick(null, i, i);
				App.idle();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	/** Picks the entry at that position in the list dialog shown. */
	static void pick(int position) {
		// Only the most recent AlertDialog is used, so pick must come right after the tap that
		// opened it.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		list.performItemClick(null, position, position);
		App.idle();
	}

	/** Back from the settings screen to the viewer. */
	static void back(SCVActivity scv, SCVSettingActivity settings) {
		settings.onBackPressed();
		// The result reaches the viewer before it resumes, the order in which the system delivers
		// onActivityResult before onResume.
		App.result(scv, settings);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(scv);
		App.awaitLoaded(scv);
	}

	@Test
	public void settingsChangeTheViewer() throws Exception {
		File zip = Comics.zip("book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		SCVSettingActivity settings = settings(scv);
		tap(settings, "pref_display_filename");
		tap(settings, "pref_split_page");
		pick(1); // two pages
		tap(settings, "pref_key_volume_down");
		pick(3); // next page
		back(scv, settings);
		// With the page split, L and R name the halves. Volume down is expected to move from the
		// left half to the right half of page 1, not on to page 2.
		assertEquals("book (1/3)L", App.shown(scv));
		assertFalse((Boolean) App.get(scv.findViewById(R.id.MainView_first), "isShowTitle"));
		// Both key down and key up are sent, as a real key press delivers them.
		scv.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		scv.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		App.awaitLoaded(scv);
		assertEquals("book (1/3)R", App.shown(scv));
	}

	@Test
	public void entriesOpenTheTouchLayoutAndMyComicsScreensAndSetTheCentreMargin() throws Exception {
		SCVActivity scv = App.start();
		App.open(scv, ReadComicTest.mixed("comics/wide", 1, 1));
		assertEquals("wide/1 (1/1)L", App.shown(scv));
		SCVSettingActivity settings = settings(scv);
		tap(settings, scv.getString(R.string.touch_layout_title));
		App.follow(settings, TouchLayoutActivity.class);
		tap(settings, "pref_key_mycomics_folder");
		App.follow(settings, SetMyComicsActivity.class);
		tap(settings, scv.getString(R.string.setting_title_center_margin_percent));
		Dialog margin = ShadowDialog.getLatestDialog();
		((SeekBar) margin.findViewById(R.id.centermargin_dialog_seekbar)).setProgress(20 + 10);
		margin.findViewById(R.id.button_ok).performClick();
		back(scv, settings);
		// Integer division makes 560 / 200 equal 2, so the page is expected to be 280 + 2 × 10 =
		// 300 pixels wide after the margin change.
		assertEquals(280 + 560 / 200 * 10, ReadComicTest.view(scv).getDrawable().getIntrinsicWidth());
	}

	/** Types into the password dialog shown and taps OK. */
	static void password(String typed) {
		// Only the most recent dialog is used, so this must follow the action that showed it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(typed);
		dialog.findViewById(R.id.button_ok).performClick();
		App.idle();
	}

	@Test
	public void passwordSetInSettingsIsAskedAtTheNextStartUntilCleared() {
		SCVActivity scv = App.start();
		tap(settings(scv), "pref_key_password");
		password("1234");

		App.reset();
		// The next start begins at StartActivity, which must lead to PasswordActivity.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		PasswordActivity asking = App.follow(start, PasswordActivity.class).get();
		// Nothing further starts until the right password is entered.
		assertNull(shadowOf(asking).getNextStartedActivity());
		password("1234");
		scv = App.follow(asking, SCVActivity.class).get();

		tap(settings(scv), "pref_key_password");
		// An empty entry clears the password, and the start after it runs with none set.
		password("");
		App.start();
	}

	@Test
	public void aboutShowsNameVersionAndAddress() {
		SCVActivity scv = App.start();
		App.menu(scv, R.string.common_title_about);
		AboutSCV about = App.follow(scv, AboutSCV.class).get();
		String shown = ((TextView) about.findViewById(R.id.about_name)).getText() + " "
				+ ((TextView) about.findViewById(R.id.about_version)).getText() + " "
				+ ((TextView) about.findViewById(R.id.about_url)).getText();
		assertEquals("SCViewer Version 1.0 " + SCVData.APP_URL, shown);
	}

	@Test
	public void firstStartAsksTheReadingDirectionOnceAndANewVersionShowsTheReleaseNoteOnce() {
		SCVActivity scv = App.start();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scv.getString(R.string.setting_title_reading_direction), shadowOf(first).getTitle());
		pick(1); // right to left: the direction the viewer reads
		assertEquals(scv.getString(R.string.item_direction_right_to_left),
				SettingsValues.getReadingDirection(PreferenceManager.getDefaultSharedPreferences(scv)));
		App.start();
		// The same dialog object means no new dialog appeared on the second start.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

		// Storing a version number other than the app's own in the VER preferences makes the next
		// start show the release note once.
		scv.getSharedPreferences("VER", 0).edit().putInt("app_version", 5).commit();
		App.start();
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scv.getString(R.string.common_app_name) + " 1.0", shadowOf(note).getTitle());
		App.start();
		assertSame(note, ShadowAlertDialog.getLatestAlertDialog());
	}
}
