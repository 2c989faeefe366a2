package com.belreren.scv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OpenComicTest {

	@Test
	public void opensAZipAtItsFirstPage() throws Exception {
		File zip = Comics.zip("comics/book.zip", 3);
		SCVActivity scv = App.start();
		App.open(scv, zip);
		assertEquals("book (1/3)", App.shown(scv));
	}
}
