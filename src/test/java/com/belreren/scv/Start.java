package com.belreren.scv;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not part of the test run: mvn -q test -Dtest=Start [-Dcomic=/path/to/comic]
 * Launches StartActivity as the launcher does, grants the storage permissions as the user's tap
 * would, follows PasswordActivity into SCVActivity, optionally opens the comic through the file
 * browser, then writes the screen to target/screen.png and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SCVActivity scv = App.start();
		// Without -Dcomic the property is empty and only the intro is shown.
		String comic = System.getProperty("comic", "");
		if (!comic.isEmpty()) {
			File source = new File(comic);
			File copy = Comics.sdcard(source.getName());
			// Files.copy throws if the copy already exists, since no replace option is given.
			java.nio.file.Files.copy(source.toPath(), copy.toPath());
			App.open(scv, copy);
		}
		View screen = scv.getWindow().getDecorView();
		Bitmap bitmap = App.drawn(screen);
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String shown = App.shown(scv);
		// App.shown gives "intro" while no comic is open. The app name and versionName are printed
		// in its place.
		System.out.println("SCViewer shows: " + ("intro".equals(shown)
				? "the intro (" + scv.getString(R.string.common_app_name) + " " + scv.getPackageManager()
						.getPackageInfo(scv.getPackageName(), 0).versionName + ")" : shown));
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
