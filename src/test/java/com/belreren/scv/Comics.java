package com.belreren.scv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Test helper: makes comics on the (test) sdcard. */
public class Comics {

	public static File sdcard(String path) {
		App.sdcard();
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		return f;
	}

	/** A PNG page of that size, filled with one colour. */
	public static File page(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A folder of pages named 1.png .. n.png (portrait, 300x400). */
	public static File folder(String path, int pages) throws IOException {
		File dir = sdcard(path);
		dir.mkdirs();
		for (int i = 1; i <= pages; i++) {
			page(new File(dir, i + ".png"), 300, 400, Color.rgb(i * 20 % 256, 80, 160));
		}
		return dir;
	}

	/** A zip of n portrait pages. */
	public static File zip(String path, int pages) throws Exception {
		File dir = folder(path + ".pages", pages);
		File zip = sdcard(path);
		new ZipFile(zip).addFiles(new ArrayList<>(Arrays.asList(dir.listFiles())), new ZipParameters());
		deleteAll(dir);
		return zip;
	}

	/** A 7z of n portrait pages. */
	public static File sevenZ(String path, int pages) throws Exception {
		File dir = folder(path + ".pages", pages);
		File archive = sdcard(path);
		try (SevenZOutputFile out = new SevenZOutputFile(archive)) {
			for (File page : dir.listFiles()) {
				SevenZArchiveEntry entry = out.createArchiveEntry(page, page.getName());
				out.putArchiveEntry(entry);
				out.write(Files.readAllBytes(page.toPath()));
				out.closeArchiveEntry();
			}
		}
		deleteAll(dir);
		return archive;
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) deleteAll(c);
		}
		f.delete();
	}
}
