/*
 * Keeps the bookmark list in one process-wide instance and mirrors it to the file at
 * mPathInfo.bookmark_path. init must run first: it sets the preferences and path and loads the
 * file; each later change rewrites the whole list. Newest bookmarks sit at index 0.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.MLog;
import com.belreren.scv.util.PathInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * 책갈피 목록 관리 (pathInfo.bookmark_path 에 직렬화해서 저장)
 */
public class BookmarkManager {
	private static final String TAG = BookmarkManager.class.getSimpleName();

	private static final BookmarkManager sInstance = new BookmarkManager();

	private SharedPreferences mPrefs;
	private PathInfo mPathInfo;
	private ArrayList<BookmarkInfo> mBookmarkList = new ArrayList<BookmarkInfo>();

	private BookmarkManager() {
	}

	public static BookmarkManager getInstance() {
		return sInstance;
	}

	public static void init(Context context, SharedPreferences prefs, PathInfo pathinfo) {
		sInstance.mPrefs = prefs;
		sInstance.mPathInfo = pathinfo;
		sInstance.readBookmark();
	}

	/**
	 * Returns the live list, not a copy; changes made through it reach the file only on the next
	 * write.
	 */
	public ArrayList<BookmarkInfo> GetBookmarkList() {
		return mBookmarkList;
	}

	// 현재 파일, 페이지와 보기 설정을 책갈피로 저장한다. 저장 공간(50개)이 차 있거나 파일에 쓰지 못하면 false.
	public boolean setBookmarkInformation(Context context, FileManager.CurrFileInfo info, byte[] thumbnail) {
		// A full list rejects the new bookmark instead of dropping the oldest.
		if (mBookmarkList.size() >= SCVData.MAX_HISTORY_SIZE) {
			return false;
		}

		// One Date feeds both the date and the time part so they cannot disagree.
		Date now = new Date();
		String accessTime = DateFormat.getDateFormat(context).format(now) + " "
				+ DateFormat.getTimeFormat(context).format(now);

		// The view settings come from the current preferences, not from info.
		mBookmarkList.add(0, new BookmarkInfo(info.mCurrFilename, info.mCurrFullPath, info.mCurrPage, info.mTotalPage,
				accessTime,
				SettingsValues.getReadingDirection(mPrefs),
				SettingsValues.getRotateMode(mPrefs),
				SettingsValues.getScaleMode(mPrefs),
				SettingsValues.getSplitMode(mPrefs),
				SettingsValues.isColorReversal(mPrefs),
				thumbnail));
		// If writing fails the bookmark still stays in memory, though false is returned.
		return writeBookmark();
	}

	public void deleteItem(int position) {
		// An out-of-range position removes nothing, but the file is rewritten anyway.
		if (mBookmarkList.size() > position) {
			mBookmarkList.remove(position);
		}
		writeBookmark();
	}

	public void deleteAllItem() {
		mBookmarkList.clear();
		writeBookmark();
	}

	@SuppressWarnings("unchecked")
	private void readBookmark() {
		// Cleared first, so a missing or unreadable file leaves an empty list.
		mBookmarkList.clear();
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(mPathInfo.bookmark_path));
			mBookmarkList.addAll((ArrayList<BookmarkInfo>) in.readObject());
		} catch (FileNotFoundException e) {
			MLog.d(TAG, "no bookmark file : " + mPathInfo.bookmark_path);
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean writeBookmark() {
		ObjectOutputStream out = null;
		try {
			// Overwrites the file with the full list; returns false only when opening or writing
			// throws, while a failing close is logged and still returns true.
			out = new ObjectOutputStream(new FileOutputStream(mPathInfo.bookmark_path));
			out.writeObject(mBookmarkList);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
