/*
 * Orders junrar RAR headers by their file name strings with SortFileItems.compareNatural; each
 * getNaturalComparator call returns a new instance.
 */
package com.belreren.scv.filemgr;

import com.github.junrar.rarfile.FileHeader;

import java.util.Comparator;

public class SortRarEntry implements Comparator<FileHeader> {
	public static SortRarEntry getNaturalComparator() {
		return new SortRarEntry();
	}

	@Override
	public int compare(FileHeader left, FileHeader right) {
		return SortFileItems.compareNatural(left.getFileNameString(), right.getFileNameString());
	}
}
