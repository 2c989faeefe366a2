/*
 * Tests the browser's history tab: the rows it lists, opening a comic from a row, removing one
 * entry, removing all after a confirm dialog, and what happens when a listed file has gone
 * missing. It reuses HistoryTest's helpers to open comics, turn pages, switch to the tab, read the
 * rows and read the history file. The tap helper lays out the list, clicks a row, then clicks an
 * entry of the popup that appears. The assertions cover both the tab's rows and the history file
 * on disk, which can differ, as the missing-file test shows.
 */
package com.belreren.scv;

import static com.belreren.scv.HistoryTest.IN;
import static com.belreren.scv.HistoryTest.historyFile;
import static com.belreren.scv.HistoryTest.historyTab;
import static com.belreren.scv.HistoryTest.next;
import static com.belreren.scv.HistoryTest.open;
import static com.belreren.scv.HistoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belreren.scv.browser.FileViewPagerFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The browser's history tab: its rows and the QuickAction popup of a row. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {

	/**
	 * Child positions of the popup's entries in its content view, in the order open, remove,
	 * remove all.
	 */
	static final int OPEN = 0, REMOVE = 1, REMOVE_ALL = 2;


	/** Taps the row, then the popup's entry. Returns the row's view. */
	static View tap(FileViewPagerFragmentActivity browser, int row, int action) {
		ListView list = browser.findViewById(R.id.history_listview);
		// Nothing lays the list out in the test, so it is measured and laid out at 480x2000 by
		// hand. Without this, getChildAt would have no row views to return.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View view = list.getChildAt(row);
		list.performItemClick(view, row, row);
		// The entry is taken from the latest popup window's content view at the given action
		// index.
		View entry = ((ViewGroup) shadowOf(App.app()).getLatestPopupWindow().getContentView()).getChildAt(action);
		entry.performClick();
		App.idle();
		return view;
	}

	@Test
	public void listsEachEntryOpensItAtItsPageAndRemovesAllOnConfirm() throws Exception {
		File a = Comics.zip("comics/a.zip", 5);
		File b = Comics.zip("comics/b.zip", 3);
		SCVActivity scv = App.start();
		open(scv, a);
		// Two page turns leave a at page 3 of 5 before b is opened.
		next(scv, 2);
		open(scv, b);
		FileViewPagerFragmentActivity browser = historyTab(scv);
		String dir = a.getParent() + "/";
		// Newest first, followed by the slot count line, which shows 2 of 50 used.
		assertEquals(List.of("b.zip " + dir + " (1/3)", "a.zip " + dir + " (3/5)", "Slots used: 2/50"), rows(browser));

		// Row 1 is a; opening it must finish the browser with result 1002, then the viewer shows a
		// at its saved page.
		View row = tap(browser, 1, OPEN);
		assertEquals("a.zip", ((TextView) row.findViewById(R.id.history_name)).getText().toString());
		assertEquals(" (3/5)", ((TextView) row.findViewById(R.id.history_page)).getText().toString());
		assertTrue(browser.isFinishing());
		assertEquals(1002, shadowOf(browser).getResultCode());
		// The browser's result is handed to the viewer, then the viewer is resumed, as it would be
		// once the browser closes.
		App.result(scv, browser);
		IN.callActivityOnResume(scv);
		App.awaitLoaded(scv);
		assertEquals("a (3/5)", App.shown(scv));

		browser = historyTab(scv);
		tap(browser, 0, REMOVE_ALL);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scv.getString(R.string.msg_confirm_delete), shadowOf(confirm).getMessage().toString());
		// The negative button cancels, so both entries and the slot line remain (3 rows).
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(3, rows(browser).size());
		tap(browser, 0, REMOVE_ALL);
		// The positive button clears both the tab and the history file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(List.of("Slots used: 0/50"), rows(browser));
		assertEquals(List.of(), historyFile());
	}

	@Test
	public void removeAndOpeningAMissingFileDropTheirOwnEntryPastASkippedOne() throws Exception {
		File a = Comics.zip("comics/a.zip", 1);
		File c = Comics.zip("comics/c.zip", 1);
		File d = Comics.zip("comics/d.zip", 1);
		File gone = Comics.zip("comics/gone.zip", 1);
		SCVActivity scv = App.start();
		// Four comics give four rows plus the slot line.
		for (File comic : new File[] {a, c, d, gone}) open(scv, comic);
		assertEquals(5, rows(historyTab(scv)).size());
		// Once gone.zip is deleted, the tab no longer lists it (3 of 50), yet its line stays in
		// the history file (checked at the end).
		gone.delete();
		FileViewPagerFragmentActivity browser = historyTab(scv);
		String dir = a.getParent() + "/";
		assertEquals(List.of("d.zip " + dir + " (1/1)", "c.zip " + dir + " (1/1)", "a.zip " + dir + " (1/1)",
				"Slots used: 3/50"), rows(browser));

		// Removing row 0 (d.zip) raises the completion toast and drops only that entry.
		tap(browser, 0, REMOVE);
		assertEquals(scv.getString(R.string.toast_complete_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("c.zip " + dir + " (1/1)", "a.zip " + dir + " (1/1)", "Slots used: 2/50"), rows(browser));

		a.delete();
		// Row 1 is now a.zip, whose file has been deleted. Opening it toasts that the file doesn't
		// exist, keeps the browser open and drops a's entry.
		tap(browser, 1, OPEN);
		assertEquals(scv.getString(R.string.toast_error_not_exist_file), ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());
		assertEquals(List.of("c.zip " + dir + " (1/1)", "Slots used: 1/50"), rows(browser));
		// The file still holds the skipped gone.zip entry, newest first, followed by c.zip.
		assertEquals(List.of("ARCHIVE:" + dir + ":gone.zip:1:1", "ARCHIVE:" + dir + ":c.zip:1:1"), historyFile());
	}
}
