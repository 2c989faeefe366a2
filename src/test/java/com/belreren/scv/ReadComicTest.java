/*
 * Tests reading an opened comic: page turns from touch areas, swipes, side buttons, D-pad and
 * volume keys, moving between books at a book's ends, and page split, merge, scale and rotate
 * modes picked from the drawer. The helpers store settings before the viewer starts, send keys or
 * touches, then run 400 ms of the main looper so the turn completes before App.shown is read.
 * Geometry checks read the page view's drawable size or its image matrix. Generated pages are
 * 300x400 portrait unless a test draws wide 560x400 pages or other sizes itself.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Reading an opened comic: page turns from every input, page modes from the drawer, end of book. */
@RunWith(RobolectricTestRunner.class)
// A Robolectric sandbox of its own (any extra instrumented package gives one): the viewer and the
// browser keep the sdcard path in static finals; those of this class must not reach other classes.
public class ReadComicTest {

	/** Saves settings as the settings screen would, before the viewer starts. */
	static void prefs(Object... keyValues) {
		// Arguments alternate key and value. A Boolean value goes through putBoolean, an Integer
		// through putInt, and anything else is cast to String, so a value of another type throws,
		// as does an odd argument count.
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(App.app()).edit();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
			else if (keyValues[i + 1] instanceof Integer) e.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
			else e.putString((String) keyValues[i], (String) keyValues[i + 1]);
		}
		e.commit();
	}

	/** Lets the viewer draw the page and end its page-turn pause. */
	static void settle() {
		// 400 ms of main-looper time is expected to cover both the draw and the pause after a page
		// turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static String key(SCVActivity scv, int code) {
		// Down then up, through dispatchKeyEvent, as a real key press would arrive.
		scv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		scv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		settle();
		return App.shown(scv);
	}

	static void touch(View v, float x, float y, long duration, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A duration of 0 sends no moves, which makes a tap. Otherwise four moves 10 ms apart each
		// cover a quarter of the way to toX, and the up follows at duration + 50 ms.
		for (int i = 1; duration > 0 && i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 4, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + duration + 50, MotionEvent.ACTION_UP, toX, y, 0));
		settle();
	}

	/** A tap at that fraction of the page view's width, or a swipe from one fraction to another. */
	static String tap(SCVActivity scv, float from, float to) {
		View v = scv.findViewById(R.id.MainView_first);
		// Equal fractions make a tap at that point. Different ones make a 40 ms swipe at
		// mid-height, for example from 0.9 to 0.1 of the width.
		touch(v, v.getWidth() * from, v.getHeight() / 2f, from == to ? 0 : 40, v.getWidth() * to);
		return App.shown(scv);
	}

	/** Drawer entry, then the item at that position of its single-choice dialog. */
	static void choose(SCVActivity scv, int menu, int item) {
		App.menu(scv, menu);
		// Clicks the dialog's item at that position, then lets the view settle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	static ImageView view(SCVActivity scv) {
		return scv.findViewById(R.id.MainView_first);
	}

	static float[] matrix(SCVActivity scv) {
		// The nine values of the image matrix, in the order the Matrix.M* indices read them.
		float[] m = new float[9];
		view(scv).getImageMatrix().getValues(m);
		return m;
	}

	/** A folder of portrait 300x400 pages, with the given pages wide (560x400). */
	static File mixed(String path, int pages, int... wide) throws Exception {
		File dir = Comics.folder(path, pages);
		for (int w : wide) {
			// Overwrites the chosen pages with 560x400 images, leaving the rest 300x400.
			Comics.page(new File(dir, w + ".png"), 560, 400, Color.RED);
		}
		// Returns page 1's file, since a folder comic is opened through one of its images.
		return new File(dir, "1.png");
	}

	@Test
	public void touchAreasAndSwipesTurnPages() throws Exception {
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		// A tap on the right quarter turns forward and one on the left quarter turns back. A swipe
		// from 0.9 to 0.1 turns forward, and a swipe from 0.1 to 0.9 turns back.
		assertEquals("book (2/3)", tap(scv, 0.75f, 0.75f));
		assertEquals("book (1/3)", tap(scv, 0.25f, 0.25f));
		assertEquals("book (2/3)", tap(scv, 0.9f, 0.1f));
		assertEquals("book (1/3)", tap(scv, 0.1f, 0.9f));
	}

	@Test
	public void sideButtonsAndKeysTurnPages() throws Exception {
		// Touch layout 1 shows the side buttons. With the stored volume key codes, volume down is
		// expected to jump from 1/3 to 3/3 and volume up to return to 1/3.
		prefs("pref_touch_layout_number", 1, "pref_key_volume_down", "13", "pref_key_volume_up", "10");
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		View right = scv.findViewById(R.id.view_move_right_bottom);
		assertEquals(View.VISIBLE, right.getVisibility());
		touch(right, 1, 1, 0, 1);
		assertEquals("book (2/3)", App.shown(scv));
		touch(scv.findViewById(R.id.view_move_left_top), 1, 1, 0, 1);
		assertEquals("book (1/3)", App.shown(scv));
		assertEquals("book (2/3)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("book (1/3)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("book (3/3)", key(scv, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("book (1/3)", key(scv, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void lastPageOpensTheNextBookAndKeysSwitchBooks() throws Exception {
		prefs("pref_key_volume_down", "26", "pref_key_volume_up", "25");
		File a = Comics.zip("comics/a.zip", 2);
		Comics.zip("comics/b.zip", 2);
		SCVActivity scv = App.start();
		App.open(scv, a);
		// The first right goes to a's page 2 of 2; the second, past the end, opens b at page 1.
		key(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		App.awaitLoaded(scv);
		assertEquals("b (1/2)", App.shown(scv));
		// Left on b's first page goes back to a at its last page.
		key(scv, KeyEvent.KEYCODE_DPAD_LEFT);
		App.awaitLoaded(scv);
		assertEquals("a (2/2)", App.shown(scv));
		// With the volume keys set by these stored codes, the keys are expected to switch between
		// the two books; only each book's name is checked.
		key(scv, KeyEvent.KEYCODE_VOLUME_DOWN);
		App.awaitLoaded(scv);
		assertTrue(App.shown(scv).startsWith("b ("));
		key(scv, KeyEvent.KEYCODE_VOLUME_UP);
		App.awaitLoaded(scv);
		assertTrue(App.shown(scv).startsWith("a ("));
	}

	@Test
	public void endOfBookToastsWhenAutoOpenIsOff() throws Exception {
		prefs("pref_key_use_auto_open_file", false);
		File a = Comics.zip("comics/a.zip", 2);
		Comics.zip("comics/b.zip", 2);
		SCVActivity scv = App.start();
		App.open(scv, a);
		// With auto-open off, left on the first page stays put and toasts.
		assertEquals("a (1/2)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(scv.getString(R.string.toast_first_page), ShadowToast.getTextOfLatestToast());
		key(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Right on the last page likewise stays put and toasts.
		assertEquals("a (2/2)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(scv.getString(R.string.toast_last_page), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void splitShowsWidePagesAsHalvesInReadingOrder() throws Exception {
		SCVActivity scv = App.start();
		// Page 2 is the only wide page. Split mode shows it as a left half then a right half, each
		// 560/2 = 280 px wide.
		App.open(scv, mixed("comics/wide", 3, 2));
		assertEquals("wide/2 (2/3)L", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(280, view(scv).getDrawable().getIntrinsicWidth());
		assertEquals("wide/2 (2/3)R", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("wide/3 (3/3)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Reading direction option 1: going back from page 3 now gives 2L, then 2R, then page 1.
		choose(scv, R.string.setting_title_reading_direction, 1);
		assertEquals("wide/2 (2/3)L", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("wide/2 (2/3)R", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("wide/1 (1/3)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		choose(scv, R.string.setting_title_split_page, 1);
		assertEquals("wide/1 (1/3)R", App.shown(scv));
		// Split option 0 shows the wide page whole, 560 px wide.
		choose(scv, R.string.setting_title_split_page, 0);
		assertEquals("wide/2 (2/3)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(560, view(scv).getDrawable().getIntrinsicWidth());
		choose(scv, R.string.setting_title_split_page, 2);
		assertEquals("wide/2 (2/3)R", App.shown(scv));
		App.menu(scv, R.string.setting_title_center_margin_percent);
		android.app.Dialog margin = ShadowDialog.getLatestDialog();
		((SeekBar) margin.findViewById(R.id.centermargin_dialog_seekbar)).setProgress(20 + 10);
		margin.findViewById(R.id.button_ok).performClick();
		settle();
		// The expected width uses integer arithmetic: 560 / 200 = 2, so 280 + 2 * 10 = 300.
		assertEquals(280 + 560 / 200 * 10, view(scv).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void mergeShowsTwoPortraitPagesAndAWidePageAlone() throws Exception {
		SCVActivity scv = App.start();
		App.open(scv, mixed("comics/merge", 5, 3));
		// Split option 3 merges pages: 1 and 2 side by side give 300 + 300 = 600 px, the wide page
		// 3 is shown alone, and 4 and 5 merge.
		choose(scv, R.string.setting_title_split_page, 3);
		assertEquals("merge/1 (1&2/5)", App.shown(scv));
		assertEquals(600, view(scv).getDrawable().getIntrinsicWidth());
		assertEquals("merge/3 (3/5)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("merge/4 (4&5/5)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals("merge/3 (3/5)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals("merge/1 (1&2/5)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
	}

	@Test
	public void mergeScalesASmallNarrowerPageToTheOthersWidthKeepingItsShape() throws Exception {
		File dir = Comics.sdcard("comics/small");
		Comics.page(new File(dir, "1.png"), 300, 400, Color.BLUE);
		// Page 2 (200x300) is scaled to page 1's width of 300 keeping its shape, so its height
		// becomes 300 * 300 / 200 = 450, taller than page 1's 400.
		Comics.page(new File(dir, "2.png"), 200, 300, Color.GREEN);
		prefs("pref_split_page", "mergepage");
		SCVActivity scv = App.start();
		App.open(scv, new File(dir, "1.png"));
		assertEquals("small/1 (1&2/2)", App.shown(scv));
		assertEquals(450, view(scv).getDrawable().getIntrinsicHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a broken page fails to load
	public void brokenPagesShowTheFailureImageEachTime() throws Exception {
		File dir = Comics.folder("comics/broken", 3);
		// Pages 1 and 3 are overwritten with three bytes that cannot decode.
		java.nio.file.Files.write(new File(dir, "1.png").toPath(), new byte[] {1, 2, 3});
		java.nio.file.Files.write(new File(dir, "3.png").toPath(), new byte[] {1, 2, 3});
		SCVActivity scv = App.start();
		App.open(scv, new File(dir, "2.png"));
		assertEquals("broken/1 (1/3)", key(scv, KeyEvent.KEYCODE_DPAD_LEFT));
		key(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("broken/3 (3/3)", key(scv, KeyEvent.KEYCODE_DPAD_RIGHT));
		// After a broken page is shown for the second time, the bitmap on screen must not be
		// recycled.
		assertFalse(((android.graphics.drawable.BitmapDrawable) view(scv).getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void scaleAndRotateModesFromTheDrawer() throws Exception {
		File zip = Comics.zip("comics/book.zip", 2);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		ImageView v = view(scv);
		// Scale option 1 fits the page's 400 px height to the view, option 2 fits its 300 px
		// width, and option 3 uses FIT_XY.
		choose(scv, R.string.setting_title_scale_mode, 1);
		assertEquals(v.getHeight() / 400f, matrix(scv)[Matrix.MSCALE_Y], 0.001f);
		choose(scv, R.string.setting_title_scale_mode, 2);
		assertEquals(v.getWidth() / 300f, matrix(scv)[Matrix.MSCALE_X], 0.001f);
		choose(scv, R.string.setting_title_scale_mode, 3);
		assertEquals(ImageView.ScaleType.FIT_XY, v.getScaleType());
		// Rotate options 3 and 2 request landscape and reverse portrait.
		choose(scv, R.string.setting_title_rotate_mode, 3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scv.getRequestedOrientation());
		choose(scv, R.string.setting_title_rotate_mode, 2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, scv.getRequestedOrientation());
	}

	@Test
	public void smartScrollMovesWithinAZoomedPageBeforeTurningIt() throws Exception {
		// Pages are fitted to width and are twice as tall as wide, so each is taller than the view
		// and volume down can scroll within it.
		prefs("pref_key_volume_down", "16", "pref_key_volume_up", "15", "pref_scale_mode", "width");
		File dir = Comics.sdcard("comics/tall");
		Comics.page(new File(dir, "1.png"), 300, 600, Color.BLUE);
		Comics.page(new File(dir, "2.png"), 300, 600, Color.GREEN);
		SCVActivity scv = App.start();
		App.open(scv, new File(dir, "1.png"));
		assertEquals(0f, matrix(scv)[Matrix.MTRANS_Y], 0f);
		// The first volume down scrolls within page 1, which shows as a negative y translation.
		assertEquals("tall/1 (1/2)", key(scv, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(matrix(scv)[Matrix.MTRANS_Y] < 0);
		// At the page's bottom, the next volume down turns to page 2, and volume up goes back to
		// page 1.
		assertEquals("tall/2 (2/2)", key(scv, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("tall/1 (1/2)", key(scv, KeyEvent.KEYCODE_VOLUME_UP));
	}

	@Test
	public void smartScrollOverASpreadShorterThanTheViewEnds() throws Exception {
		// No scaling, one page at a time, with 560x400 pages, so the page is wider and shorter
		// than the view.
		prefs("pref_key_volume_down", "16", "pref_scale_mode", "none", "pref_split_page", "onepage");
		File dir = Comics.sdcard("comics/spread");
		Comics.page(new File(dir, "1.png"), 560, 400, Color.BLUE);
		Comics.page(new File(dir, "2.png"), 560, 400, Color.GREEN);
		SCVActivity scv = App.start();
		App.open(scv, new File(dir, "1.png"));
		// Sent straight to onKeyUp and stepped one task at a time, rather than with settle(), so a
		// scroll that keeps posting itself would show up as a looper that never goes idle within
		// 100 tasks.
		scv.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		for (int i = 0; i < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue("the scroll ends", shadowOf(Looper.getMainLooper()).isIdle());
		// The scroll ends with the page moved left by 560 - 320 = 240 px.
		assertEquals(320 - 560, matrix(scv)[Matrix.MTRANS_X], 0f);
		// The next volume down then turns to page 2.
		assertEquals("spread/2 (2/2)", key(scv, KeyEvent.KEYCODE_VOLUME_DOWN));
	}

	@Test
	public void closeFileReturnsToTheIntro() throws Exception {
		prefs("pref_key_submenu_settings_08", "110");
		File zip = Comics.zip("comics/book.zip", 2);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		// Closing the file from the drawer must bring back the intro.
		App.menu(scv, R.string.common_menu_closefile);
		assertEquals("intro", App.shown(scv));
	}
}
