/*
 * Robolectric tests of the viewer's main screen as App.start leaves it. The first test checks the
 * intro flag, draws the intro, checks its edge columns and checks the order of the drawer's
 * entries. The second opens About from the drawer and then checks that Exit finishes the activity.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCVActivityTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensOnTheIntroWithItsDrawer() throws Exception {
		SCVActivity scv = App.start();
		View intro = scv.findViewById(R.id.MainView_first);
		assertTrue((Boolean) App.get(intro, "isShowIntro"));
		Bitmap shot = App.drawn(intro);
		for (int y = 0; y < shot.getHeight(); y++) { // no line runs off either side
			// Alpha is never negative, so a zero sum means both edge pixels of the row are fully
			// transparent.
			assertEquals(0, Color.alpha(shot.getPixel(0, y)) + Color.alpha(shot.getPixel(shot.getWidth() - 1, y)));
		}
		List<String> titles = new ArrayList<>();
		for (TextView item : App.drawer(scv)) {
			titles.add(item.getText().toString());
		}
		// List.equals compares entry by entry, so a reordered drawer fails as surely as a renamed
		// entry.
		assertEquals(List.of(scv.getString(R.string.common_menu_open), scv.getString(R.string.common_menu_settings),
				scv.getString(R.string.common_title_about), scv.getString(R.string.common_menu_exit)), titles);
	}

	@Test
	public void aboutOpensAboutAndExitFinishes() {
		SCVActivity scv = App.start();
		App.menu(scv, R.string.common_title_about);
		App.follow(scv, AboutSCV.class);
		App.menu(scv, R.string.common_menu_exit);
		assertTrue(scv.isFinishing());
	}
}
