/*
 * Tests the reading history: it is saved when the viewer pauses, read back when the viewer starts,
 * used to resume the last comic, updated on reopen and capped at 50 entries. The static helpers
 * drive the viewer's lifecycle directly through Instrumentation: pausing around browser visits,
 * and pausing, stopping and destroying to leave the app. next() turns pages with D-pad key-ups.
 * HistoryTabTest reuses these helpers, along with rows(), which flattens the history tab into
 * strings, and historyFile(), which reads .history.txt from the app's private directory. The tests
 * check both the tab and the file on disk.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belreren.scv.browser.FileViewPagerFragmentActivity;
import com.belreren.scv.filemgr.FileListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reading history: kept on pause, read back on start, resumed, capped at 50. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {


	/**
	 * A shared Instrumentation used to call the lifecycle methods on the viewer by hand.
	 */
	static final Instrumentation IN = InstrumentationRegistry.getInstrumentation();

	/** Turns the page forward n times with the D-pad, a second apart. */
	static void next(SCVActivity scv, int n) {
		for (int i = 0; i < n; i++) {
			// Each key-up has a second of main-looper time on either side, so the work each turn
			// queues runs before the next turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			scv.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Leaves the app: the viewer is paused, stopped and destroyed. */
	static void leave(SCVActivity scv) {
		// Pause, stop, then destroy, in the order the system uses when the app is left.
		IN.callActivityOnPause(scv);
		IN.callActivityOnStop(scv);
		IN.callActivityOnDestroy(scv);
		App.idle();
	}

	/** Opens a comic through the browser; the browser covers the viewer, which pauses meanwhile. */
	static void open(SCVActivity scv, File comic) {
		// The viewer is paused before the browser opens and resumed after it, so the history is
		// saved while the browser covers it.
		IN.callActivityOnPause(scv);
		App.open(scv, comic);
		IN.callActivityOnResume(scv);
		App.idle();
	}

	/** Drawer Open (the viewer pauses), then the history tab. */
	static FileViewPagerFragmentActivity historyTab(SCVActivity scv) {
		// The viewer pauses as the browser opens; tab index 1 is the history tab.
		IN.callActivityOnPause(scv);
		FileViewPagerFragmentActivity browser = App.browse(scv);
		((TabHost) browser.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		App.idle();
		return browser;
	}

	/** The history tab's rows: "name path (page/total)", then its slot count. */
	static List<String> rows(FileViewPagerFragmentActivity browser) {
		ListView list = browser.findViewById(R.id.history_listview);
		List<String> rows = new ArrayList<>();
		// One string per adapter item, then the title's slot count added last, so the list always
		// has one more element than there are entries.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FileListItem item = (FileListItem) list.getAdapter().getItem(i);
			rows.add(item.getText() + " " + item.getDesc() + " (" + item.getCurrPage() + "/" + item.getTotalPage() + ")");
		}
		rows.add(((TextView) browser.findViewById(R.id.history_title_size)).getText().toString());
		return rows;
	}

	static List<String> historyFile() throws Exception {
		File file = new File(App.app().getDir("", 0), ".history.txt");
		// A history file that doesn't exist reads as an empty list.
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	@Test
	public void resumesTheLastComicAtItsPageOnStart() throws Exception {
		File zip = Comics.zip("comics/book.zip", 5);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		// Two turns from page 1 of 5 leave the comic at page 3, which the restarted viewer must
		// resume.
		next(scv, 2);
		leave(scv);
		scv = App.start();
		App.awaitLoaded(scv);
		assertEquals("book (3/5)", App.shown(scv));
	}

	@Test
	public void reopeningAComicStartsAtItsPageAndMovesItToTheTop() throws Exception {
		File a = Comics.zip("comics/a.zip", 5);
		File b = Comics.zip("comics/b.zip", 3);
		SCVActivity scv = App.start();
		open(scv, a);
		next(scv, 2);
		open(scv, b);
		// Reopening a must return to page 3 and move its entry above b.
		open(scv, a);
		assertEquals("a (3/5)", App.shown(scv));
		String dir = a.getParent() + "/";
		assertEquals(List.of("a.zip " + dir + " (3/5)", "b.zip " + dir + " (1/3)", "Slots used: 2/50"), rows(historyTab(scv)));
	}

	@Test
	public void aNewestComicWhoseFileIsGoneIsDroppedOnStart() throws Exception {
		File gone = Comics.zip("comics/gone.zip", 3);
		File kept = Comics.zip("comics/kept.zip", 3);
		SCVActivity scv = App.start();
		open(scv, kept);
		open(scv, gone);
		// gone.zip is the newest entry when the app is left, and its file is then deleted.
		next(scv, 1);
		leave(scv);
		gone.delete();
		scv = App.start();
		App.idle();
		// On start the viewer finds no file for the newest entry, so it shows the intro and
		// removes that entry from the file, keeping kept.zip.
		assertEquals("intro", App.shown(scv));
		assertEquals(List.of("ARCHIVE:" + kept.getParent() + "/:kept.zip:1:3"), historyFile());
	}

	@Test
	public void keepsTheFiftyNewestEntries() throws Exception {
		File book = Comics.zip("comics/book.zip", 2);
		leave(App.start());
		StringBuilder old = new StringBuilder();
		// Writes 50 entries for empty files 0.zip..49.zip, with line i holding i.zip, so the file
		// is full before book.zip is opened.
		for (int i = 0; i < 50; i++) {
			Comics.sdcard("old/" + i + ".zip").createNewFile();
			old.append("ARCHIVE:" + book.getParentFile().getParent() + "/old/:" + i + ".zip:0:1\n");
		}
		Files.writeString(new File(App.app().getDir("", 0), ".history.txt").toPath(), old);
		SCVActivity scv = App.start();
		assertEquals("intro", App.shown(scv));
		open(scv, book);
		List<String> rows = rows(historyTab(scv));
		// 50 kept entries plus the slot line make 51 rows, with book.zip first.
		assertEquals(51, rows.size());
		assertEquals("book.zip " + book.getParent() + "/ (1/2)", rows.get(0));
		// Adding book.zip pushes out the last line, 49.zip, so the file's 50th line (index 49) is
		// 48.zip.
		assertEquals("48.zip", historyFile().get(49).split(":")[2]);
		assertEquals("Slots used: 50/50", rows.get(50));
	}

	@Test
	public void aFolderOfImagesKeepsOneEntryAsItsPagesTurn() throws Exception {
		File pics = Comics.folder("pics", 4);
		SCVActivity scv = App.start();
		App.open(scv, new File(pics, "1.png"));
		next(scv, 2);
		// The entry for an image folder is named after the current page and keeps a single row as
		// pages turn.
		assertEquals(List.of("3.png " + pics + "/ (3/4)", "Slots used: 1/50"), rows(historyTab(scv)));
		// The browser left the viewer paused, so it is resumed by hand before turning the page
		// again.
		IN.callActivityOnResume(scv);
		next(scv, 1);
		assertEquals(List.of("4.png " + pics + "/ (4/4)", "Slots used: 1/50"), rows(historyTab(scv)));
	}
}
