package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.belreren.scv.browser.BookmarkFragment;
import com.belreren.scv.browser.FileViewPagerFragmentActivity;
import com.belreren.scv.filemgr.BookmarkInfo;
import com.belreren.scv.filemgr.BookmarkManager;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.util.PathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {


	/** Drawer: bookmark list, while a comic is open; returns the browser with its add popup up. */
	static FileViewPagerFragmentActivity bookmark(SCVActivity scv) {
		App.menu(scv, R.string.common_title_bookmark_list);
		FileViewPagerFragmentActivity browser = App.follow(scv, FileViewPagerFragmentActivity.class).get();
		App.idle();
		return browser;
	}

	/** Drawer: Open, then a tap on the bookmark tab. */
	static FileViewPagerFragmentActivity bookmarkTab(SCVActivity scv) {
		FileViewPagerFragmentActivity browser = App.browse(scv);
		((TabHost) browser.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		App.idle();
		return browser;
	}

	static View popup(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String title(FileViewPagerFragmentActivity browser) {
		return ((TextView) browser.findViewById(R.id.bookmarkTitleText)).getText().toString();
	}

	static void page(SCVActivity scv, int keyCode) {
		scv.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		scv.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		App.awaitLoaded(scv);
	}

	static ListView list(FileViewPagerFragmentActivity browser) {
		ListView list = browser.findViewById(R.id.bookmark_listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		return list;
	}

	/** Taps the bookmark row, then the QuickAction entry: 0 open, 1 information, 2 remove, 3 remove all. */
	static void action(FileViewPagerFragmentActivity browser, int row, int entry) throws Exception {
		ListView list = list(browser);
		list.performItemClick(list.getChildAt(row), row, row);
		Object fragment = browser.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof BookmarkFragment).findFirst().get();
		PopupWindow window = (PopupWindow) App.get(App.get(fragment, "mBookmarkQuickAction"), "mWindow");
		assertTrue(window.isShowing());
		((ViewGroup) window.getContentView()).getChildAt(entry).performClick();
		App.idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(App.app());
	}

	static void modes(String direction, String rotate, String scale, String split, boolean reversal) {
		prefs().edit().putString("pref_reading_direction", direction).putString("pref_rotate_mode", rotate)
				.putString("pref_scale_mode", scale).putString("pref_split_page", split)
				.putBoolean("pref_key_color_reversal_bool", reversal).commit();
	}

	static String modes() {
		SharedPreferences p = prefs();
		return p.getString("pref_reading_direction", null) + " " + p.getString("pref_rotate_mode", null) + " "
				+ p.getString("pref_scale_mode", null) + " " + p.getString("pref_split_page", null) + " "
				+ p.getBoolean("pref_key_color_reversal_bool", false);
	}

	/** A comic open at page 2 of 3 with the modes set, bookmarked through the popup's save. */
	static SCVActivity bookmarked(File comic) {
		SCVActivity scv = App.start();
		App.open(scv, comic);
		page(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		modes("righttoleft", "portrait", "width", "onepage", true);
		FileViewPagerFragmentActivity browser = bookmark(scv);
		popup(R.id.button_ok).performClick();
		App.idle();
		browser.finish();
		App.result(scv, browser);
		return scv;
	}

	@Test
	public void addShowsThePageAndSavesItForLater() throws Exception {
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		page(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		modes("righttoleft", "portrait", "width", "onepage", true);

		FileViewPagerFragmentActivity browser = bookmark(scv);
		popup(R.id.button_cancel).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(0, BookmarkManager.getInstance().GetBookmarkList().size());

		browser = bookmark(scv);
		assertEquals(2, ((TabHost) browser.findViewById(android.R.id.tabhost)).getCurrentTab());
		View dialog = popup(R.id.thumb_image).getRootView();
		assertNotNull(((ImageView) dialog.findViewById(R.id.thumb_image)).getDrawable());
		assertEquals("book.zip", text(dialog, R.id.bookmark_info_name));
		assertEquals(zip.getParent() + "/", text(dialog, R.id.bookmark_info_path));
		assertEquals(" (2/3)", text(dialog, R.id.bookmark_info_page));
		dialog.findViewById(R.id.button_ok).performClick();
		App.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Slots used: 1/50", title(browser));
		View row = list(browser).getChildAt(0);
		assertEquals("book.zip", text(row, R.id.bookmark_name));
		assertTrue(text(row, R.id.bookmark_page).startsWith(" (2/3)"));
		assertNotNull(((ImageView) row.findViewById(R.id.bookmark_thumb)).getDrawable());
		BookmarkInfo info = BookmarkManager.getInstance().GetBookmarkList().get(0);
		assertEquals("righttoleft portrait width onepage true", info.getDirection() + " " + info.getRotation() + " "
				+ info.getScaleMode() + " " + info.getSplit() + " " + info.isColorReversal());
		assertFalse(info.getAccess_time().isEmpty());

		BookmarkManager.getInstance().GetBookmarkList().clear();
		browser = bookmarkTab(App.start());
		assertEquals("Slots used: 1/50", title(browser));
		assertEquals("book.zip", text(list(browser).getChildAt(0), R.id.bookmark_name));
	}

	@Test
	public void openBringsBackTheComicPageAndModes() throws Exception {
		SCVActivity scv = bookmarked(Comics.zip("comics/book.zip", 3));
		page(scv, KeyEvent.KEYCODE_DPAD_LEFT);
		modes("lefttoright", "none", "auto", "autopage", false);
		assertNotEquals("book (2/3)", App.shown(scv));
		FileViewPagerFragmentActivity browser = bookmarkTab(scv);
		action(browser, 0, 0);
		assertTrue(browser.isFinishing());
		assertEquals(1003, shadowOf(browser).getResultCode());
		App.result(scv, browser);
		App.awaitLoaded(scv);
		assertEquals("book (2/3)", App.shown(scv));
		assertEquals("righttoleft portrait width onepage true", modes());

		scv = bookmarked(new File(Comics.folder("comics/pics", 3), "1.png"));
		page(scv, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("pics/1 (1/3)", App.shown(scv));
		browser = bookmarkTab(scv);
		action(browser, 0, 0);
		App.result(scv, browser);
		App.awaitLoaded(scv);
		assertEquals("pics/2 (2/3)", App.shown(scv));
	}

	@Test
	public void informationShowsTheModesAndPlays() throws Exception {
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = bookmarked(zip);
		FileViewPagerFragmentActivity browser = bookmarkTab(scv);
		action(browser, 0, 1);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		View view = info.findViewById(R.id.bookmark_infobox_date).getRootView();
		assertFalse(text(view, R.id.bookmark_infobox_date).isEmpty());
		assertEquals(zip.getParent() + "/", text(view, R.id.bookmark_infobox_path));
		assertEquals(" (2/3)", text(view, R.id.bookmark_infobox_info_page));
		assertEquals(" : " + scv.getString(R.string.setting_view_direction_right_to_left), text(view, R.id.bookmark_infobox1));
		assertEquals(" : " + scv.getString(R.string.setting_view_rotate_mode_portrait), text(view, R.id.bookmark_infobox2));
		assertEquals(" : " + scv.getString(R.string.setting_view_scale_mode_width), text(view, R.id.bookmark_infobox3));
		assertEquals(" : " + scv.getString(R.string.setting_view_split_page_onepage), text(view, R.id.bookmark_infobox4));
		assertEquals(" : " + scv.getString(R.string.setting_item_enable_buttons_use), text(view, R.id.bookmark_infobox5));
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(browser.isFinishing());
		assertEquals(1003, shadowOf(browser).getResultCode());
		assertEquals(zip.getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra(BookmarkFragment.OPEN_PATH));
	}

	@Test
	public void removeAndRemoveAll() throws Exception {
		SCVActivity scv = bookmarked(Comics.zip("comics/book.zip", 3));
		page(scv, KeyEvent.KEYCODE_DPAD_RIGHT);
		FileViewPagerFragmentActivity browser = bookmark(scv);
		popup(R.id.button_ok).performClick();
		App.idle();
		assertEquals("Slots used: 2/50", title(browser));
		action(browser, 1, 2);
		assertEquals(scv.getString(R.string.toast_complete_msg), ShadowToast.getTextOfLatestToast());
		assertEquals("Slots used: 1/50", title(browser));
		assertTrue(text(list(browser).getChildAt(0), R.id.bookmark_page).startsWith(" (3/3)"));
		action(browser, 0, 3);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(scv.getString(R.string.msg_confirm_delete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals("Slots used: 0/50", title(browser));
		assertEquals(0, list(browser).getChildCount());
	}

	@Test
	public void aBookmarkWhoseFileIsGoneIsRemoved() throws Exception {
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = bookmarked(zip);
		zip.delete();
		FileViewPagerFragmentActivity browser = bookmarkTab(scv);
		action(browser, 0, 0);
		assertEquals(scv.getString(R.string.toast_error_not_exist_file), ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		assertEquals("Slots used: 0/50", title(browser));
	}

	@Test
	public void fiftyBookmarksAtMost() throws Exception {
		SCVActivity scv = App.start();
		App.open(scv, Comics.zip("comics/book.zip", 3));
		BookmarkManager.init(scv, prefs(), (PathInfo) App.get(scv, "mPathInfo"));
		for (int i = 0; i < 49; i++) {
			BookmarkManager.getInstance().setBookmarkInformation(scv, FileManager.getInstance().getCurrentFileInfo(), new byte[] {1});
		}
		FileViewPagerFragmentActivity browser = bookmark(scv);
		assertEquals("Slots used: 49/50", title(browser));
		popup(R.id.button_ok).performClick();
		App.idle();
		assertEquals("Slots used: 50/50", title(browser));
		browser = bookmark(scv);
		popup(R.id.thumb_image).performClick();
		App.idle();
		assertEquals(scv.getString(R.string.toast_err_space_overflow), ShadowToast.getTextOfLatestToast());
		assertEquals("Slots used: 50/50", title(browser));
	}
}
