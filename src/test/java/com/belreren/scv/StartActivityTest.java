/*
 * Tests the storage-permission gate of StartActivity. With permission granted it moves on to
 * PasswordActivity and finishes. When permission is refused it shows a toast, starts nothing, and
 * finishes only from its exit button.
 */
package com.belreren.scv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void grantedPermissionGoesOnToThePassword() {
		App.grant();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		App.follow(start, PasswordActivity.class);
		assertTrue(start.isFinishing());
	}

	@Test
	public void refusedPermissionSaysWhyAndStays() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The permission request uses request code 10, and the results below reuse that code.
		assertEquals(10, shadowOf(start).getLastRequestedPermission().requestCode);
		// Takes the started permission dialog off the queue, so later null checks see only what
		// the activity itself starts.
		shadowOf(start).getNextStartedActivity(); // the system's permission dialog
		start.onRequestPermissionsResult(10, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(start.getString(R.string.toast_need_permission), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		// one of the two granted is not enough
		shadowOf(App.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Both read and write must come back granted; a single denial still starts nothing.
		start.onRequestPermissionsResult(10, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(start).getNextStartedActivity());

		start.findViewById(R.id.app_exit).performClick();
		assertTrue(start.isFinishing());
	}
}
