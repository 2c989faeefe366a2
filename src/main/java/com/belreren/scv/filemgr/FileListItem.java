/*
 * Immutable row of the file list, filled once in the constructor; FileScanner sorts rows by
 * getModified, and the adapters show the text, description, icon and page pair.
 */
package com.belreren.scv.filemgr;

import android.graphics.drawable.Drawable;

/**
 * 파일 목록의 한 항목 (type 2 = 폴더, 3 = 파일)
 */
public class FileListItem {
	private Drawable mIcon;
	private String mText;
	private String mDesc;
	private String mFullPath;
	private int mType;
	private int mCurrPage;
	private int mTotalPage;
	/**
	 * Milliseconds from File.lastModified; FileScanner gives the parent-folder row 0.
	 */
	private long mModified;

	public FileListItem(Drawable icon, String text, String desc, String fullPath, int type,
			int currPage, int totalPage, long modified) {
		mIcon = icon;
		mText = text;
		mDesc = desc;
		mFullPath = fullPath;
		mType = type;
		mCurrPage = currPage;
		mTotalPage = totalPage;
		mModified = modified;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public String getText() {
		return mText;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getFullPath() {
		return mFullPath;
	}

	public int getType() {
		return mType;
	}

	public int getCurrPage() {
		return mCurrPage;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public long getModified() {
		return mModified;
	}
}
