package com.belreren.scv.filemgr;

import java.util.Comparator;

// 미리 풀어 둔 7z 이미지 파일 경로 정렬
public class SortSevenZEntry implements Comparator<String> {
	public static SortSevenZEntry getNaturalComparator() {
		return new SortSevenZEntry();
	}

	@Override
	public int compare(String left, String right) {
		return SortFileItems.compareNatural(left, right);
	}
}
