package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belreren.scv.browser.FileViewPagerFragmentActivity;
import com.belreren.scv.browser.SetMyComicsActivity;
import com.belreren.scv.filemgr.FileListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileSystemFragmentTest {

	static int row(Activity a, String name) {
		ListView list = a.findViewById(R.id.filelistview);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((FileListItem) list.getAdapter().getItem(i)).getText().equals(name)) return i;
		}
		return -1;
	}

	/** Taps the row `name`, then waits until the list shows `seen`. */
	static void go(Activity a, String name, String seen) {
		App.await(() -> row(a, name) >= 0);
		int i = row(a, name);
		((ListView) a.findViewById(R.id.filelistview)).performItemClick(null, i, i);
		App.await(() -> row(a, seen) >= 0);
	}

	static String path(Activity a) {
		return ((TextView) a.findViewById(R.id.pathText)).getText().toString();
	}

	/** Long-presses the row `name` in the browser's first tab. */
	static void longPress(Activity a, String name) {
		App.await(() -> row(a, name) >= 0);
		ListView list = a.findViewById(R.id.filelistview);
		int i = row(a, name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		App.idle();
	}

	/** Long-presses `name`, checks the menu offered and picks `entry`; returns the dialog it opens. */
	static AlertDialog menu(Activity a, String name, List<String> offered, int entry) {
		longPress(a, name);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<String> items = new ArrayList<>();
		for (CharSequence item : menu.getItems()) items.add(item.toString());
		assertEquals(offered, items);
		menu.clickOnItem(items.indexOf(a.getString(entry)));
		App.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void rename(Activity a, String name, List<String> offered, String to) {
		AlertDialog dialog = menu(a, name, offered, R.string.dialog_menu_rename_file);
		((EditText) shadowOf(dialog).getView()).setText(to);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
	}

	static FileViewPagerFragmentActivity browse(SCVActivity scv, String folder, String seen) {
		FileViewPagerFragmentActivity browser = App.browse(scv);
		browser.findViewById(R.id.bottom_button_sdcard).performClick();
		go(browser, folder, seen);
		return browser;
	}

	@Test
	public void renameKeepsTheExtensionAndRefusesBadNames() throws Exception {
		File zip = Comics.zip("rename/old.zip", 1);
		File dir = zip.getParentFile();
		Comics.folder("rename/set.one", 1);
		SCVActivity scv = App.start();
		FileViewPagerFragmentActivity browser = browse(scv, "rename", "set.one");
		List<String> file = List.of(scv.getString(R.string.dialog_menu_play_file),
				scv.getString(R.string.dialog_menu_remove_file), scv.getString(R.string.dialog_menu_rename_file));
		List<String> folder = file.subList(1, 3);

		AlertDialog dialog = menu(browser, "old.zip", file, R.string.dialog_menu_rename_file);
		assertEquals("old", ((EditText) shadowOf(dialog).getView()).getText().toString());
		rename(browser, "old.zip", file, "  ");
		assertEquals(scv.getString(R.string.toast_wrong_argument), ShadowToast.getTextOfLatestToast());
		assertTrue(zip.exists());

		rename(browser, "old.zip", file, "new");
		App.await(() -> row(browser, "new.zip") >= 0);
		assertEquals(-1, row(browser, "old.zip"));
		assertTrue(new File(dir, "new.zip").exists());

		rename(browser, "set.one", folder, "set");
		App.await(() -> row(browser, "set") >= 0);
		assertTrue(new File(dir, "set/1.png").exists());

		rename(browser, "new.zip", file, "no/such");
		assertEquals(scv.getString(R.string.toast_permmision_denyed), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(dir, "new.zip").exists());
	}

	@Test
	public void removeDeletesAFileOrAFolderWithAllItHolds() throws Exception {
		File zip = Comics.zip("remove/old.zip", 1);
		File series = Comics.folder("remove/series/vol1", 2).getParentFile();
		SCVActivity scv = App.start();
		FileViewPagerFragmentActivity browser = browse(scv, "remove", "series");
		List<String> folder = List.of(scv.getString(R.string.dialog_menu_remove_file),
				scv.getString(R.string.dialog_menu_rename_file));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		longPress(browser, "..");
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog confirm = menu(browser, "series", folder, R.string.dialog_menu_remove_file);
		assertEquals("series", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.await(() -> row(browser, "series") < 0);
		assertFalse(series.exists());

		List<String> file = new ArrayList<>(folder);
		file.add(0, scv.getString(R.string.dialog_menu_play_file));
		menu(browser, "old.zip", file, R.string.dialog_menu_remove_file)
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.await(() -> row(browser, "old.zip") < 0);
		assertFalse(zip.exists());
	}

	static SetMyComicsActivity chooseMyComics(FileViewPagerFragmentActivity browser) {
		browser.findViewById(R.id.bottom_button_mycomics).performClick();
		App.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.title_set_mycomics), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		SetMyComicsActivity set = App.follow(browser, SetMyComicsActivity.class).get();
		App.await(() -> row(set, "shelf") >= 0);
		return set;
	}

	@Test
	public void myComicsFolderIsChosenOnceThenBrowsed() throws Exception {
		File shelf = Comics.folder("shelf/mine/a", 1).getParentFile().getParentFile();
		SCVActivity scv = App.start();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(scv);
		FileViewPagerFragmentActivity browser = App.browse(scv);

		SetMyComicsActivity set = chooseMyComics(browser);
		go(set, "shelf", "mine");
		set.findViewById(R.id.mycomics_button_cancel).performClick();
		assertTrue(set.isFinishing());
		assertEquals("0", prefs.getString("pref_mycomics_folder", "0"));

		set = chooseMyComics(browser);
		go(set, "shelf", "mine");
		go(set, "mine", "a");
		go(set, "..", "mine");
		assertEquals(shelf.getAbsolutePath(), path(set));
		set.findViewById(R.id.mycomics_button_save).performClick();
		assertTrue(set.isFinishing());
		assertEquals(shelf.getAbsolutePath(), prefs.getString("pref_mycomics_folder", "0"));

		browser.findViewById(R.id.bottom_button_mycomics).performClick();
		App.await(() -> row(browser, "mine") >= 0);
		assertEquals(shelf.getAbsolutePath(), path(browser));
		assertFalse(browser.findViewById(R.id.bottom_button_mycomics).isEnabled());

		prefs.edit().putBoolean("pref_key_use_mycomics_folder_default", true).commit();
		assertEquals(shelf.getAbsolutePath(), path(App.browse(scv)));
	}

	@Test
	public void externalCardButtonNeedsARemovableVolume() throws Exception {
		SCVActivity scv = App.start();
		ShadowStorageManager storage = shadowOf(scv.getSystemService(StorageManager.class));
		storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		assertFalse(App.browse(scv).findViewById(R.id.bottom_button_excard).isEnabled());

		File card = Comics.folder("card", 1);
		storage.addStorageVolume(new StorageVolumeBuilder("card", card, "Card", Process.myUserHandle(),
				Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		FileViewPagerFragmentActivity browser = App.browse(scv);
		assertTrue(browser.findViewById(R.id.bottom_button_excard).isEnabled());
		browser.findViewById(R.id.bottom_button_excard).performClick();
		App.await(() -> row(browser, "1.png") >= 0);
		assertEquals(card.getAbsolutePath(), path(browser));
		assertFalse(browser.findViewById(R.id.bottom_button_excard).isEnabled());
	}

	@Test
	public void leavingWhileAFolderIsStillReadLeavesNoTimeoutBehind() throws Exception {
		SCVActivity scv = App.start();
		for (int i = 0; i < 100; i++) Comics.sdcard(i + ".png").createNewFile();
		App.menu(scv, R.string.common_menu_open);
		ActivityController<FileViewPagerFragmentActivity> browser = App.follow(scv, FileViewPagerFragmentActivity.class);
		ListView list = browser.get().findViewById(R.id.filelistview);
		browser.get().onBackPressed();	// at once, the folder still being read
		browser.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));	// past the 15 s loading timeout
		App.await(() -> list.getAdapter() != null);	// the late list harms nothing either
	}
}
