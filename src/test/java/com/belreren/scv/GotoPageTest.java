/*
 * Tests the viewer's go-to-page dialog (a page wheel, a typed page box and a preview image) and
 * the prebuilt preview thumbnails that the settings screen turns on and off, with native graphics
 * so pages really decode. The static helpers build a comic from generated wide PNG pages as a
 * folder, rar or zip, open it in the viewer with the preview preference set, and open the dialog
 * from the drawer. The tests then turn the wheel with synthetic touches and read the preview back
 * as a "WxH page|thumb N" string. Each page's number is recovered from the red channel it was
 * drawn with, and thumbnail tests wait on scv_thumb_<idx>.scv files in the current comic's extract
 * path.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import com.belreren.scv.filemgr.FileManager;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GotoPageTest {

	/**
	 * A folder of wide pages (1200x600, page i red i*40): its first page, or the same pages zipped.
	 */
	static File comic(String path, int pages, String kind) throws Exception {
		// Page i is drawn with red i*40, so pages 1..5 get red 40..200. preview() divides the
		// centre red by 40 to get i back, which only works while i*40 stays within 255, that is,
		// up to 6 pages.
		ArrayList<File> files = new ArrayList<>();
		for (int i = 1; i <= pages; i++) {
			files.add(Comics.page(Comics.sdcard(path + "/" + i + ".png"), 1200, 600, Color.rgb(i * 40, 80, 160)));
		}
		// A folder comic is opened through one of its images, so for "folder" the first page is
		// returned rather than the folder itself.
		if (kind.equals("folder")) return files.get(0);
		if (kind.equals("rar")) return BrowseOpenTest.rar(Comics.sdcard(path + ".rar"), files.toArray(new File[0]));
		// Any kind other than "folder" or "rar" ends up here, as a zip of all pages built with
		// default ZipParameters.
		ZipFile archive = new ZipFile(Comics.sdcard(path + ".zip"));
		archive.addFiles(files, new ZipParameters());
		return archive.getFile();
	}

	/** The viewer on that comic, on a device with free space. */
	static SCVActivity open(File comic, boolean previews) {
		// Registers free space for the data directory, so the viewer runs on a device that is not
		// full.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		// commit() writes synchronously, so the preview setting is already stored when the viewer
		// starts.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit().putBoolean("pref_key_use_preview_prebuilt", previews).commit();
		SCVActivity scv = App.start();
		App.open(scv, comic);
		return scv;
	}

	static Dialog gotoDialog(SCVActivity scv) {
		App.menu(scv, R.string.common_menu_goto);
		// The drawer entry opens the dialog, so the latest shown dialog is the one under test.
		return ShadowDialog.getLatestDialog();
	}

	/** A user's slow drag on the wheel by dy; with lift, the release and the frames in which it settles. */
	static void drag(WheelView wheel, int dy, boolean lift) {
		// Every event shares down time t. The ten moves fall at t+100..t+1000 ms and each moves
		// dy/10, so a drag of 90 goes 9 px per step.
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		// Without lift the finger stays down, so the caller only sees what the wheel reports
		// during the drag.
		if (!lift) return;
		// The release comes 500 ms after the last move, at the drag's final position.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y + dy, 0));
		// Runs 100 frames of 16 ms (about 1.6 s of main-looper time). Nothing draws in the test,
		// so computeScroll is called by hand to let the scroller advance and settle.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			wheel.computeScroll(); // what a frame's draw does
		}
	}

	/** The dialog's preview: size, source (a decoded PNG page has alpha, a JPEG thumbnail not), page by its red. */
	static String preview(Dialog dialog) {
		// The preview's drawable must be a BitmapDrawable; any other drawable makes this cast
		// throw.
		Bitmap b = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.move_preview)).getDrawable()).getBitmap();
		// For example, a decoded PNG of page 2 at 600x300 has alpha and red 80 at its centre,
		// giving "600x300 page 2".
		return b.getWidth() + "x" + b.getHeight() + (b.hasAlpha() ? " page " : " thumb ")
				+ Math.round(Color.red(b.getPixel(b.getWidth() / 2, b.getHeight() / 2)) / 40f);
	}

	static File thumb(int idx) {
		// The tests use indices 0..pages-1, so for a 3-page comic thumb(2) is the last page's
		// thumbnail.
		return new File(FileManager.getInstance().getCurrentFileInfo().mExtractPath, "scv_thumb_" + idx + ".scv");
	}

	@Test
	public void theWheelTurnsThroughThePagesAndMoves() throws Exception {
		// Five pages with previews off, so the dialog shows decoded pages, expected here at
		// 600x300.
		SCVActivity scv = open(comic("comics/wheel", 5, "zip"), false);
		Dialog dialog = gotoDialog(scv);
		WheelView wheel = dialog.findViewById(R.id.pagewhell);
		EditText box = dialog.findViewById(R.id.edit_page);
		// Expected start state: range 1..5, value 1, wrap enabled, the box showing 1 and page 1 in
		// the preview.
		assertEquals("1..5 at 1 cyclic 1 600x300 page 1", wheel.getMinValue() + ".." + wheel.getMaxValue() + " at " + wheel.getValue()
				+ (wheel.getWrapSelectorWheel() ? " cyclic " : " ") + box.getText() + " " + preview(dialog));
		// A 90 px downward drag steps back from 1 and wraps to 5. The box follows at once, but the
		// preview stays on page 1 while the finger is down.
		drag(wheel, 90, false); // back past page 1: the changing listener, while the finger is down
		assertEquals("5 600x300 page 1", box.getText() + " " + preview(dialog));
		// A zero-length drag with a release only lets the wheel settle, after which the preview
		// catches up to page 5.
		drag(wheel, 0, true); // released: the scrolling listener
		assertEquals("5 600x300 page 5", box.getText() + " " + preview(dialog));
		// Each upward 90 px drag moves forward one page, wrapping 5 → 1 → 2.
		drag(wheel, -90, true);
		drag(wheel, -90, true);
		assertEquals("2 600x300 page 2", box.getText() + " " + preview(dialog));
		// OK jumps the viewer to page 2, and the next dialog's wheel starts at 2.
		dialog.findViewById(R.id.button_ok).performClick();
		App.awaitLoaded(scv);
		assertEquals("wheel (2/5)L", App.shown(scv));
		assertEquals(2, ((WheelView) gotoDialog(scv).findViewById(R.id.pagewhell)).getValue());
	}

	@Test
	public void aTypedPageOutsideTheComicKeepsThePage() throws Exception {
		SCVActivity scv = open(comic("comics/typed", 3, "zip"), false);
		// "0" and "4" are outside 1..3, "x" is not a number and "" is empty. Each must toast and
		// leave page 1 showing; only "3" moves, and it raises no toast.
		for (String page : new String[] {"0", "4", "x", "", "3"}) {
			// Clears the previous round's toast, so a missing toast reads as null.
			ShadowToast.reset();
			Dialog dialog = gotoDialog(scv);
			((EditText) dialog.findViewById(R.id.edit_page)).setText(page);
			dialog.findViewById(R.id.button_ok).performClick();
			App.awaitLoaded(scv);
			boolean good = page.equals("3");
			// The typed text is passed as the assertion message, so a failure names the input that
			// caused it.
			assertEquals(page, good ? null : scv.getString(R.string.toast_wrong_argument), ShadowToast.getTextOfLatestToast());
			assertEquals(page, good ? "typed (3/3)L" : "typed (1/3)L", App.shown(scv));
		}
	}

	@Test
	public void previewsAreMadeForAZipARarAndAFolderAndShown() throws Exception {
		for (String kind : new String[] {"zip", "rar", "folder"}) {
			// Each kind gets its own path comics/<kind>, so the three comics do not share files.
			SCVActivity scv = open(comic("comics/" + kind, 3, kind), true);
			// Waits until the third page's thumbnail file has content before the dialog is opened.
			App.await(() -> thumb(2).length() > 0);
			String size = kind.equals("zip") ? "500x250" : "600x300"; // only a zip's are scaled to the preview size
			Dialog dialog = gotoDialog(scv);
			// "thumb" means the bitmap has no alpha, so the prebuilt thumbnail is shown rather
			// than a decoded page.
			assertEquals(size + " thumb 1", preview(dialog));
			// One upward drag moves to page 2, and the preview changes to that page's thumbnail.
			drag(dialog.findViewById(R.id.pagewhell), -90, true);
			assertEquals(size + " thumb 2", preview(dialog));
		}
	}

	/** Drawer: Settings; taps the previews check box and goes back to the viewer. */
	static void togglePreviews(SCVActivity scv) {
		// Opens the settings activity from the drawer; App.follow gives back the started settings
		// activity.
		App.menu(scv, R.string.common_menu_settings);
		SCVSettingActivity settings = App.follow(scv, SCVSettingActivity.class).get();
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		int i = 0;
		while (rows.getItem(i) != settings.findPreference("pref_key_use_preview_prebuilt")) i++;
		// An item click at that position toggles the check box, as a tap on the row would.
		settings.getListView().performItemClick(null, i, i);
		settings.finish();
		// The settings activity finishes first, then its result is handed back to the viewer.
		App.result(scv, settings);
	}

	@Test
	public void theSettingsScreenRemovesAndMakesThePreviews() throws Exception {
		SCVActivity scv = open(comic("comics/toggled", 3, "zip"), true);
		App.await(() -> thumb(2).length() > 0);
		togglePreviews(scv);
		// Turning previews off must delete all three thumbnails; the dialog then falls back to a
		// decoded 600x300 page.
		App.await(() -> !thumb(0).exists() && !thumb(1).exists() && !thumb(2).exists());
		assertEquals("600x300 page 1", preview(gotoDialog(scv)));
		// Turning previews back on must rebuild the thumbnails, and the dialog shows the scaled
		// 500x250 thumbnail again.
		togglePreviews(scv);
		App.await(() -> thumb(2).length() > 0);
		assertEquals("500x250 thumb 1", preview(gotoDialog(scv)));
	}

	@Test
	public void previewsTurnedOffWithNoComicOpenLeaveTheIntro() {
		// Previews are on but no comic is open, so turning them off has no thumbnails to remove,
		// and the intro must stay.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit().putBoolean("pref_key_use_preview_prebuilt", true).commit();
		SCVActivity scv = App.start();
		togglePreviews(scv);
		assertEquals("intro", App.shown(scv));
	}

	@Test
	public void previewsTurnedOffAfterTheDeviceTurnsLeaveTheIntro() throws Exception {
		// With last-page saving off, a recreated viewer does not reopen the comic.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit().putBoolean("pref_key_use_save_lastpage", false).commit();
		SCVActivity scv = open(comic("comics/turned", 2, "zip"), true);
		App.await(() -> thumb(1).length() > 0);
		scv.recreate(); // a turn: the temp folder goes, and the last comic is not reopened
		App.idle();
		// recreate() makes a new activity instance, which is taken from the Robolectric controller
		// held by the old one's shadow.
		scv = (SCVActivity) ((ActivityController<?>) App.get(shadowOf(scv), "controller")).get();
		togglePreviews(scv);
		((Thread) App.get(App.get(FileManager.getInstance(), "mPreviewMgr"), "mDeleteThread")).join();
		App.idle();
		assertEquals("intro", App.shown(scv));
	}
}
