package com.belreren.scv.filemgr;

import java.io.File;
import java.io.IOException;

/**
 * File 확장
 * - canonical 이 true 이면 경로를 정규 경로(링크, "..", "." 정리)로 바꾸어 만든다.
 * - name 을 주면 getName() 은 그 이름을 돌려준다.
 */
public class FileEx extends File {
	private String mName = null;

	public FileEx(String path, boolean canonical) throws IOException {
		super(canonical ? new File(path).getCanonicalPath() : path);
	}

	public FileEx(File dir, String name, boolean canonical) throws IOException {
		super(canonical ? new File(dir, name).getCanonicalPath() : new File(dir, name).getPath());
	}

	public FileEx(String path, boolean canonical, String name) throws IOException {
		this(path, canonical);
		mName = name;
	}

	@Override
	public String getName() {
		return mName != null ? mName : super.getName();
	}

	// 파일 또는 폴더를 하위 항목까지 모두 삭제한다.
	public static void deleteWidthSubThings(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteWidthSubThings(child);
			}
		}
		file.delete();
	}
}
