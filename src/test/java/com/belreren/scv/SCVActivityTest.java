package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SCVActivityTest {

	@Test
	public void opensOnTheIntroWithItsDrawer() throws Exception {
		SCVActivity scv = App.start();
		assertTrue((Boolean) App.get(scv.findViewById(R.id.MainView_first), "isShowIntro"));
		List<String> titles = new ArrayList<>();
		for (TextView item : App.drawer(scv)) {
			titles.add(item.getText().toString());
		}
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
