/*
 * Tests the touch layout screen reached from Settings. Choosing a layout changes which spinner
 * rows show, OK saves the chosen actions, the actions then work in the viewer, and the choices
 * come back when the screen is reopened. The helpers build on the settings, tap and back helpers
 * in SettingsTest. save clicks OK before going back, so the layout is stored before the viewer
 * resumes.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.belreren.scv.view.TouchLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TouchLayoutTest {

	/** Settings, Touch layout: returns the touch layout screen and the settings screen under it. */
	static TouchLayoutActivity touchLayout(SCVSettingActivity settings) {
		SettingsTest.tap(settings, settings.getString(R.string.touch_layout_title));
		return App.follow(settings, TouchLayoutActivity.class).get();
	}

	static void select(TouchLayoutActivity touch, int spinner, int position) {
		((Spinner) touch.findViewById(spinner)).setSelection(position);
		App.idle();
	}

	/** Which of the layout's rows show: 1 for a shown spinner, 0 for a hidden one. */
	static String rows(TouchLayoutActivity touch) {
		StringBuilder shown = new StringBuilder();
		// One digit per id in this fixed order: four button rows, then the area row, then the six
		// area spinners. So "00001110000" means the area row and spinners 1 and 2 are shown.
		for (int id : new int[] {R.id.spinner_button_visible, R.id.spinner_buttons_screen, R.id.spinner_buttons_left,
				R.id.spinner_buttons_right, R.id.spinner_area_visible, R.id.spinner1, R.id.spinner2, R.id.spinner3,
				R.id.spinner4, R.id.spinner5, R.id.spinner6}) {
			shown.append(touch.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
		}
		return shown.toString();
	}

	static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up share one down time, with the up 50 ms later, so the pair arrives as a short
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}

	static void save(SCVActivity scv, SCVSettingActivity settings, TouchLayoutActivity touch) {
		touch.findViewById(R.id.button_ok).performClick();
		SettingsTest.back(scv, settings);
	}

	@Test
	public void buttonsLayoutShowsTheSideButtonsThatActAsChosen() throws Exception {
		File zip = Comics.zip("book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		SCVSettingActivity settings = SettingsTest.settings(scv);
		TouchLayoutActivity touch = touchLayout(settings);
		assertEquals("00001110000", rows(touch));
		select(touch, R.id.layoutSelectionSpinner, 1);
		assertEquals(1, App.get(touch.findViewById(R.id.layout_preview), "mLayoutNumber"));
		// Layout 1 shows the four button rows and hides every area row.
		assertEquals("11110000000", rows(touch));
		select(touch, R.id.spinner_buttons_right, 6); // last page
		save(scv, settings, touch);

		View right = scv.findViewById(R.id.view_move_right_bottom);
		assertEquals(View.VISIBLE, right.getVisibility());
		// The point (5, 5) lies inside the right button, which was set to go to the last page.
		touch(right, 5, 5);
		App.awaitLoaded(scv);
		assertEquals("book (3/3)", App.shown(scv));
	}

	@Test
	public void sixAreasActAsChosenAndComeBackWhenReopened() throws Exception {
		File zip = Comics.zip("book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		SCVSettingActivity settings = SettingsTest.settings(scv);
		TouchLayoutActivity touch = touchLayout(settings);
		select(touch, R.id.layoutSelectionSpinner, 5);
		// Layout 5 shows the area row and all six area spinners.
		assertEquals("00001111111", rows(touch));
		select(touch, R.id.spinner6, 6); // bottom right: last page
		save(scv, settings, touch);

		View view = scv.findViewById(R.id.MainView_first);
		// A touch five pixels in from the bottom right corner lands in area 6, which was set to go
		// to the last page.
		touch(view, view.getWidth() - 5, view.getHeight() - 5);
		App.awaitLoaded(scv);
		assertEquals("book (3/3)", App.shown(scv));
		touch(view, 5, 5); // top left: previous page
		App.awaitLoaded(scv);
		assertEquals("book (2/3)", App.shown(scv));

		touch = touchLayout(SettingsTest.settings(scv));
		// Reopening the screen reads back the saved layout 5 and the choice at position 6 for area
		// 6.
		assertEquals(5, ((Spinner) touch.findViewById(R.id.layoutSelectionSpinner)).getSelectedItemPosition());
		assertEquals(6, ((Spinner) touch.findViewById(R.id.spinner6)).getSelectedItemPosition());
	}
}
