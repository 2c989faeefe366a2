/*
 * Tests the viewer's image effects on a comic opened through the browser: the screen filter
 * dialog, colour reversal from the menu, cropping, sharing, page transitions and long press. The
 * helpers read what the viewer shows. page picks whichever of the two page views is visible,
 * filter reads the colour matrix the page is drawn with, and brightness reads the window's screen
 * brightness. next taps the right side of the page. frames draws the window again and again while
 * looper time advances, so animations and delayed work run.
 */
package com.belreren.scv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.drawerlayout.widget.DrawerLayout;

import com.belreren.crop.CropImage;
import com.belreren.scv.view.effect.flip3d.Flip3dAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewerEffectsTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(App.app());
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** The SCVView on screen. */
	static View page(SCVActivity scv) {
		View first = scv.findViewById(R.id.MainView_first);
		// Two page views take turns during transitions, and the second is returned only when the
		// first is not visible.
		return first.getVisibility() == View.VISIBLE ? first : scv.findViewById(R.id.MainView_second);
	}

	/** Taps the right half of the page: next page. */
	static void next(SCVActivity scv) {
		View v = page(scv);
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() - 10, 100);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() - 10, 100);
		// 800 ms of main looper time lets the page turn and any transition finish before the test
		// reads the page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	/** Draws the screen for a while, as the display would: drawer slides and other animations run. */
	static void frames(SCVActivity scv) {
		View decor = scv.getWindow().getDecorView();
		// The decor view must already have a size, because Bitmap.createBitmap throws on a zero
		// width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 50 steps of 20 ms advance one second of looper time, with a draw after each step.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(canvas);
		}
	}

	/** The colour matrix the page is drawn with, or null. */
	static float[] filter(SCVActivity scv) throws Exception {
		ColorMatrixColorFilter f = (ColorMatrixColorFilter) App.get(page(scv), "mDrawFilter");
		if (f == null) return null;
		ColorMatrix cm = new ColorMatrix();
		f.getColorMatrix(cm);
		// getArray gives the 4 × 5 matrix row by row, so index 0 is the red scale and index 4 is
		// the red offset.
		return cm.getArray();
	}

	static boolean inverted(SCVActivity scv) throws Exception {
		float[] m = filter(scv);
		// A red scale of -1 counts as invert being on, and having no filter counts as not
		// inverted.
		return m != null && m[0] == -1f;
	}

	static float brightness(SCVActivity scv) {
		return scv.getWindow().getAttributes().screenBrightness;
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		App.idle();
	}

	/** Opens a comic of n pages through the browser. */
	static SCVActivity opened(int pages) throws Exception {
		File comic = Comics.zip("effects.zip", pages);
		SCVActivity scv = App.start();
		App.open(scv, comic);
		assertEquals("effects (1/" + pages + ")", App.shown(scv));
		return scv;
	}

	@Test
	public void screenFilterAppliesAtOnceSavesCancelsAndResets() throws Exception {
		SCVActivity scv = opened(3);
		App.menu(scv, R.string.setting_title_screen_filter);
		Dialog d = ShadowDialog.getLatestDialog();
		click(d, R.id.invert_checkBox);
		assertTrue(inverted(scv));
		// Ticking invert disables the image brightness and contrast boxes.
		assertFalse(d.findViewById(R.id.image_brightness_dialog_checkBox).isEnabled());
		assertFalse(d.findViewById(R.id.image_contrast_dialog_checkBox).isEnabled());
		click(d, R.id.brightness_dialog_checkBox);
		((SeekBar) d.findViewById(R.id.brightness_dialog_seekbar)).setProgress(30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Seek bar progress 30 is expected to appear as a window brightness of 0.31.
		assertEquals(0.31f, brightness(scv), 0.001f);
		click(d, R.id.button_ok);
		assertFalse(d.isShowing());
		// OK saves the invert flag to the default preferences and keeps both effects on screen.
		assertTrue(prefs().getBoolean("pref_key_color_reversal_bool", false));
		assertTrue(inverted(scv));
		assertEquals(0.31f, brightness(scv), 0.001f);

		// the drawer lifts the screen brightness while it is open and puts it back when it closes
		App.drawer(scv);
		frames(scv);
		// -1 is BRIGHTNESS_OVERRIDE_NONE in WindowManager.LayoutParams, so the screen follows the
		// system brightness while the drawer is open.
		assertEquals(-1f, brightness(scv), 0.001f);
		((DrawerLayout) scv.findViewById(R.id.drawer_layout)).closeDrawers(); // as a tap beside it does
		frames(scv);
		assertEquals(0.31f, brightness(scv), 0.001f);

		// cancel: what was changed goes back to what is saved
		App.menu(scv, R.string.setting_title_screen_filter);
		d = ShadowDialog.getLatestDialog();
		click(d, R.id.invert_checkBox);
		assertFalse(inverted(scv));
		// Unticking invert takes effect at once, and cancel restores the saved invert and
		// brightness.
		click(d, R.id.button_cancel);
		assertTrue(inverted(scv));
		assertEquals(0.31f, brightness(scv), 0.001f);

		// image brightness excludes invert and contrast; reset and save take everything off
		App.menu(scv, R.string.setting_title_screen_filter);
		d = ShadowDialog.getLatestDialog();
		click(d, R.id.invert_checkBox);
		click(d, R.id.image_brightness_dialog_checkBox);
		// The exclusion also works the other way: with image brightness on, invert and contrast
		// are disabled.
		assertFalse(d.findViewById(R.id.invert_checkBox).isEnabled());
		assertFalse(d.findViewById(R.id.image_contrast_dialog_checkBox).isEnabled());
		((SeekBar) d.findViewById(R.id.image_brightness_dialog_seekbar)).setProgress(99);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The int expression gives 50 × 255 / 100 = 127, so the red offset must be 127.
		assertEquals((99 - 49) * 255 / 100, filter(scv)[4], 0.001f);
		click(d, R.id.button_init);
		click(d, R.id.button_ok);
		// Reset followed by OK saves invert as false, removes the colour filter and returns the
		// brightness to the system setting.
		assertFalse(prefs().getBoolean("pref_key_color_reversal_bool", true));
		assertNull(filter(scv));
		assertEquals(-1f, brightness(scv), 0.001f);
	}

	@Test
	public void savedScreenFilterIsInEffectOnOpening() throws Exception {
		// These values are saved before the comic opens, so the viewer has to apply them while
		// opening it.
		prefs().edit().putBoolean("pref_key_color_reversal_bool", true)
				.putBoolean("SCViewerSharedPref_use_screen_brightness", true)
				.putInt("SCViewerSharedPref_screen_brightness", 30).commit();
		SCVActivity scv = opened(3);
		assertTrue(inverted(scv));
		assertEquals(0.31f, brightness(scv), 0.001f);
	}

	@Test
	public void colourReversalFlipsTheInvertFilter() throws Exception {
		prefs().edit().putString("pref_key_submenu_settings_08", "105").commit();
		SCVActivity scv = opened(3);
		App.menu(scv, R.string.common_menu_color_reversal);
		assertTrue(inverted(scv));
		App.menu(scv, R.string.common_menu_color_reversal);
		assertFalse(inverted(scv));
		// Turning colour reversal off again also saves false.
		assertFalse(prefs().getBoolean("pref_key_color_reversal_bool", true));
	}

	static int width(SCVActivity scv) {
		// Width of the bitmap drawn in the visible page view, used to measure the crop.
		return ((BitmapDrawable) ((ImageView) page(scv)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README start draws
	public void cropCutsTheFollowingPages() throws Exception {
		SCVActivity scv = opened(4);
		App.menu(scv, R.string.setting_title_crop_image);
		CropImage crop = App.follow(scv, CropImage.class).get();
		View view = crop.findViewById(R.id.crop_view);
		// The crop view is drawn once before its image rectangle is read.
		App.drawn(view);
		RectF r = (RectF) App.get(view, "mImageRect");
		// The rectangle keeps a 3 : 4 proportion, that is 0.75, within 0.01.
		assertEquals(300f / 400f, r.width() / r.height(), 0.01f);
		touch(view, MotionEvent.ACTION_DOWN, r.left, r.centerY());
		// Dragging the left edge in by a fifth of the width is expected to store a left crop of
		// 20, within 0.5.
		touch(view, MotionEvent.ACTION_MOVE, r.left + r.width() / 5, r.centerY());
		crop.findViewById(R.id.crop_button_save).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(20f, prefs().getFloat("pref_crop_size_left", 0f), 0.5f);
		App.result(scv, crop);
		int full = width(scv);
		next(scv);
		assertEquals("effects (2/4)", App.shown(scv));
		// The crop applies from the next page onward: the page comes out 4 / 5 of full width, so
		// 300 gives 240, with 2 pixels allowed for rounding.
		assertEquals(full * 4 / 5, width(scv), 2);
		// Turning crop mode off in the preferences makes the next page come back at full width.
		prefs().edit().putBoolean("pref_use_crop_mode", false).commit();
		next(scv);
		assertEquals("effects (3/4)", App.shown(scv));
		assertEquals(full, width(scv));
	}

	@Test
	public void shareWritesThePageAndOffersTheAppsTakingPng() throws Exception {
		prefs().edit().putString("pref_key_submenu_settings_08", "107").commit();
		SCVActivity scv = opened(3);
		File png = new File(Environment.getExternalStorageDirectory(), "scviewer_share.png");
		App.menu(scv, R.string.common_menu_share);
		assertEquals(300, BitmapFactory.decodeFile(png.getPath()).getWidth());
		// With no app taking image/png, the file is still written but no chooser starts.
		assertNull(shadowOf(scv).getNextStartedActivity());

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "com.example.mail.Send";
		// Registers one ACTION_SEND handler for image/png, so the second share has an app to
		// offer.
		shadowOf(scv.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/png"), mail);
		// Deleting the file means the next check only passes if the second share writes it again.
		png.delete();
		App.menu(scv, R.string.common_menu_share);
		assertTrue(png.exists());
		Intent chooser = shadowOf(scv).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.mail", send.getPackage());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The page is sent to the registered package as a content Uri, with read permission
		// granted to the app that receives it.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals(300, BitmapFactory.decodeStream(scv.getContentResolver().openInputStream(stream)).getWidth());
	}

	@Test
	public void pageTransitionsEndWithTheNewPageShown() throws Exception {
		prefs().edit().putString("pref_key_page_transitions_select_new", App.app().getString(R.string.item_transitions_flip3d)).commit();
		SCVActivity scv = opened(4);
		View first = page(scv);
		next(scv);
		View second = page(scv);
		// A tap with Flip3D moves to the other page view, and both views end with a finished
		// Flip3dAnimation.
		assertNotSame(first, second);
		assertTrue(first.getAnimation() instanceof Flip3dAnimation && first.getAnimation().hasEnded());
		assertTrue(second.getAnimation() instanceof Flip3dAnimation && second.getAnimation().hasEnded());
		assertEquals("effects (2/4)", App.shown(scv));

		prefs().edit().putString("pref_key_page_transitions_select_new", App.app().getString(R.string.item_transitions_fly)).commit();
		next(scv);
		// The fly transition turns back to the first view, which ends with a finished
		// TranslateAnimation.
		assertSame(first, page(scv));
		assertTrue(first.getAnimation() instanceof TranslateAnimation && first.getAnimation().hasEnded());
		assertEquals("effects (3/4)", App.shown(scv));

		// swipes only: a tap turns the page on the same view, without animation
		prefs().edit().putString("pref_key_page_transitions_use_case_new", App.app().getString(R.string.s_item_transitions_use_only_gesture)).commit();
		// The old animation is cleared, so a null animation afterwards shows that this turn set
		// none.
		first.clearAnimation();
		next(scv);
		assertSame(first, page(scv));
		assertNull(first.getAnimation());
		assertEquals("effects (4/4)", App.shown(scv));
	}

	@Test
	public void longPressHoldsTheScreenWithoutTheMagnifyingGlass() throws Exception {
		prefs().edit().putBoolean("pref_key_use_magnifying_glass", false).commit();
		SCVActivity scv = opened(3);
		View v = page(scv);
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		// Holding for 800 ms without moving goes past the platform's long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertFalse(((PopupWindow) App.get(v, "mPreviewPopup")).isShowing());
		// With the magnifying glass turned off, the long press opens the dialog holding pagewhell
		// instead.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pagewhell));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longPressShowsTheMagnifyingGlass() throws Exception {
		SCVActivity scv = opened(3);
		View v = page(scv);
		// The press is five pixels from the top, so the glass takes in some of the black above the
		// page.
		touch(v, MotionEvent.ACTION_DOWN, 100, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		PopupWindow glass = (PopupWindow) App.get(v, "mPreviewPopup");
		assertTrue(glass.isShowing());
		assertNotNull(((ImageView) glass.getContentView().findViewById(R.id.img)).getDrawable());
		Bitmap shot = App.drawn(glass.getContentView());
		assertEquals(Color.BLACK, shot.getPixel(shot.getWidth() / 2, 6)); // the black above the page, as on screen
		touch(v, MotionEvent.ACTION_UP, 100, 5);
		App.idle();
		// Lifting the finger closes the glass without turning the page.
		assertFalse(glass.isShowing());
		assertEquals("effects (1/3)", App.shown(scv));
	}
}
