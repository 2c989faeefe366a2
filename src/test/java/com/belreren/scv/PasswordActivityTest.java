/*
 * Tests the password gate in front of the viewer. With no stored password it goes straight on to
 * the viewer and finishes. With a stored password it shows a prompt dialog, and the typed entry is
 * checked on OK. typePassword stores "1234", builds the activity, checks the prompt is visible,
 * types into it and presses OK, then returns the activity so each test can check the toast, the
 * started activity and finishing.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

	@Before
	public void setUp() {
		// Resets the app's state and grants permissions before each test, so no stored password
		// carries over.
		App.reset();
		App.grant();
	}

	@Test
	public void noPasswordGoesStraightToTheViewer() {
		PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		App.follow(password, SCVActivity.class);
		assertTrue(password.isFinishing());
	}

	private PasswordActivity typePassword(String typed) {
		// Stored with commit() before the activity is built, so the gate sees the password as it
		// starts.
		PreferenceManager.getDefaultSharedPreferences(App.app()).edit()
				.putString("pref_key_password_string", "1234").commit();
		PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		App.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView prompt = dialog.findViewById(android.R.id.title);
		assertEquals(password.getString(R.string.setting_password_menu_confirm_password), prompt.getText().toString());
		assertTrue(prompt.isShown());
		((EditText) dialog.findViewById(R.id.password)).setText(typed);
		dialog.findViewById(R.id.button_ok).performClick();
		App.idle();
		return password;
	}

	@Test
	public void wrongPasswordSaysSoAndCloses() {
		// A wrong entry must toast the guide message, start nothing and finish the gate.
		PasswordActivity password = typePassword("0000");
		assertEquals(password.getString(R.string.password_msg_guide3), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(password).getNextStartedActivity());
		assertTrue(password.isFinishing());
	}

	@Test
	public void rightPasswordOpensTheViewer() {
		PasswordActivity password = typePassword("1234");
		// The right entry must start the viewer.
		App.follow(password, SCVActivity.class);
	}
}
