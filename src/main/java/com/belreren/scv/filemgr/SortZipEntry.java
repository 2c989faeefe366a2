/*
 * Orders zip4j zip headers by file name with SortFileItems.compareNatural; getNaturalComparator
 * returns a fresh comparator each time.
 */
package com.belreren.scv.filemgr;

import net.lingala.zip4j.model.FileHeader;

import java.util.Comparator;

public class SortZipEntry implements Comparator<FileHeader> {
	public static SortZipEntry getNaturalComparator() {
		return new SortZipEntry();
	}

	@Override
	public int compare(FileHeader left, FileHeader right) {
		return SortFileItems.compareNatural(left.getFileName(), right.getFileName());
	}
}
