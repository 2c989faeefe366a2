package com.belreren.scv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.belreren.scv.browser.FileSystemFragment;
import com.belreren.scv.browser.FileViewPagerFragmentActivity;
import com.belreren.scv.filemgr.FileListItem;
import com.belreren.scv.filemgr.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Test helper: walks the app as a user would, from the launcher to the viewer. */
public class App {

	/**
	 * The browser keeps the sdcard path in a static field, set once per Robolectric sandbox, while
	 * Robolectric gives each test a new external storage folder: keep each test on the first one, emptied.
	 */
	public static void sdcard() {
		File sdcard = new File(FileSystemFragment.PATH_SDCARD);
		if (Environment.getExternalStorageDirectory().equals(sdcard)) return;
		Comics.deleteAll(sdcard);
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
	}

	/** FileManager is a process-wide singleton that initialises once: start each test afresh. */
	public static void reset() {
		sdcard();
		try {
			FileManager fm = FileManager.getInstance();
			set(FileManager.class, null, "sInitialized", false);
			set(FileManager.class, fm, "mCurrFileInfo", new FileManager.CurrFileInfo());
			((Vector<?>) get(fm, "mHistory")).clear();
			fm.mZipFile = null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grant() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the launcher activity and follows what it starts, up to the viewer. */
	public static SCVActivity start() {
		reset();
		grant();
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Activity password = follow(start, PasswordActivity.class).get();
		return (SCVActivity) follow(password, SCVActivity.class).get();
	}

	/** Builds and starts the activity that `from` started last, checking its class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " started, got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		idle();
		return controller;
	}

	/** Opens the drawer with the hamburger button and lists its entries. */
	public static List<TextView> drawer(SCVActivity scv) {
		((ViewGroup) scv.findViewById(R.id.hamburgerMenu)).getChildAt(0).performClick();
		idle();
		RecyclerView list = scv.findViewById(R.id.left_drawer);
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 3000);
		List<TextView> items = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			items.add((TextView) list.getChildAt(i));
		}
		return items;
	}

	/** Taps the drawer entry with that title. */
	public static void menu(SCVActivity scv, int title) {
		for (TextView item : drawer(scv)) {
			if (item.getText().toString().equals(scv.getString(title))) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no drawer entry " + scv.getString(title));
	}

	/** Drawer: Open; returns the file browser it starts, with its list scanned. */
	public static FileViewPagerFragmentActivity browse(SCVActivity scv) {
		menu(scv, R.string.common_menu_open);
		FileViewPagerFragmentActivity browser = follow(scv, FileViewPagerFragmentActivity.class).get();
		ListView list = browser.findViewById(R.id.filelistview);
		await(() -> list.getAdapter() != null);
		return browser;
	}

	/** The browser's row with that name, or -1. */
	static int row(FileViewPagerFragmentActivity browser, String name) {
		ListView list = browser.findViewById(R.id.filelistview);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (((FileListItem) list.getAdapter().getItem(i)).getText().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the row with that name in the browser's file list and taps it. */
	public static void tap(FileViewPagerFragmentActivity browser, String name) {
		await(() -> row(browser, name) >= 0);
		int i = row(browser, name);
		((ListView) browser.findViewById(R.id.filelistview)).performItemClick(null, i, i);
		idle();
	}

	/** Hands the result the browser (or any activity) finished with back to the viewer. */
	public static void result(SCVActivity scv, Activity from) {
		shadowOf(scv).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Opens a comic as a user would: drawer Open, then a tap on the file in its folder. */
	public static void open(SCVActivity scv, File comic) {
		FileViewPagerFragmentActivity browser = browse(scv);
		String dir = comic.getParentFile().getAbsolutePath();
		TextView path = browser.findViewById(R.id.pathText);
		if (!path.getText().toString().equals(dir)) {
			browser.findViewById(R.id.bottom_button_sdcard).performClick();
			String rel = dir.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
			for (String folder : rel.split("/")) {
				if (!folder.isEmpty()) tap(browser, folder);
			}
		}
		tap(browser, comic.getName());
		result(scv, browser);
		awaitLoaded(scv);
	}

	/** What the viewer's current page shows at the bottom: file name and page string. */
	public static String shown(SCVActivity scv) {
		try {
			for (int id : new int[] {R.id.MainView_first, R.id.MainView_second}) {
				View view = scv.findViewById(id);
				if (view.getVisibility() == View.VISIBLE) {
					return (Boolean) get(view, "isShowIntro") ? "intro" : get(view, "mPageName") + "" + get(view, "mPageInfo");
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return null;
	}

	/** The view drawn into a bitmap of its size, as the screen shows it. */
	public static Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until `done` holds, letting background threads work meanwhile. */
	public static void await(java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a comic to finish loading (the loading circle hides). */
	public static void awaitLoaded(SCVActivity scv) {
		View circle = scv.findViewById(R.id.loding_circle);
		await(() -> circle.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	public static Object get(Object target, String name) throws ReflectiveOperationException {
		Class<?> c = target.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) throw e;
			}
		}
	}

	static void set(Class<?> c, Object target, String name, Object value) throws ReflectiveOperationException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
