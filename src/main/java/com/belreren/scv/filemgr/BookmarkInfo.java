/*
 * Serializable record of one bookmark; BookmarkManager writes and reads whole lists of these with
 * Java serialization, so the field set and serialVersionUID define the file format. All fields are
 * set in the constructor and only read afterwards.
 */
package com.belreren.scv.filemgr;

import java.io.Serializable;

/**
 * 책갈피 하나: 파일, 페이지, 저장 시각, 그때의 보기 설정, 썸네일(PNG)
 */
public class BookmarkInfo implements Serializable {
	/**
	 * Changing this makes existing bookmark files fail to deserialize; readBookmark then only logs
	 * the exception and starts with an empty list.
	 */
	private static final long serialVersionUID = 1L;

	private String mCurrFilename;
	private String mCurrFullPath;
	private int mCurrPage;
	private int mTotalPage;
	/**
	 * Display text built from the device's date and time formats when the bookmark was saved.
	 */
	private String mAccessTime;
	private String mDirection;
	private String mRotation;
	private String mScaleMode;
	private String mSplit;
	private boolean mColorReversal;
	private byte[] mThumbnail;

	public BookmarkInfo(String currFilename, String currFullPath, int currPage, int totalPage, String accessTime,
			String direction, String rotation, String scaleMode, String split, boolean colorReversal, byte[] thumbnail) {
		mCurrFilename = currFilename;
		mCurrFullPath = currFullPath;
		mCurrPage = currPage;
		mTotalPage = totalPage;
		mAccessTime = accessTime;
		mDirection = direction;
		mRotation = rotation;
		mScaleMode = scaleMode;
		mSplit = split;
		mColorReversal = colorReversal;
		mThumbnail = thumbnail;
	}

	public String getCurrFilename() {
		return mCurrFilename;
	}

	public String getCurrFullPath() {
		return mCurrFullPath;
	}

	public int getCurrPage() {
		return mCurrPage;
	}

	public int getTotalPage() {
		return mTotalPage;
	}

	public String getAccess_time() {
		return mAccessTime;
	}

	public String getDirection() {
		return mDirection;
	}

	public String getRotation() {
		return mRotation;
	}

	public String getScaleMode() {
		return mScaleMode;
	}

	public String getSplit() {
		return mSplit;
	}

	public boolean isColorReversal() {
		return mColorReversal;
	}

	public byte[] getThumbnail() {
		return mThumbnail;
	}
}
