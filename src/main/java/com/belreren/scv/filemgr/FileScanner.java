/*
 * Lists one directory on its own thread and delivers the rows through the Handler. run skips
 * entries CommonUtils.supportFiles rejects, splits the rest into folders and image or archive
 * files, sorts each group and joins them folders first, behind a parent-folder row. Construct it
 * and call start; the Result arrives on the Handler's thread as message 500.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.format.DateFormat;
import android.text.format.Formatter;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 폴더 내용을 백그라운드에서 읽어 정렬한 뒤 Handler 로 보낸다.
 * (what 500, obj Result)
 */
public class FileScanner extends Thread {
	private static final String TAG = FileScanner.class.getSimpleName();
	private static final int MESSAGE_FILE_SCAN_COMPLETE = 500;

	private Context mContext;
	private Handler mHandler;
	private FileEx mDirectory;
	private SharedPreferences mPrefs;

	/**
	 * Posted as the message's obj; the receiver casts it back to read list.
	 */
	public static class Result {
		public List<FileListItem> list;

		Result(List<FileListItem> list) {
			this.list = list;
		}
	}

	public FileScanner(Context context, Handler handler, FileEx directory, SharedPreferences prefs) {
		mContext = context;
		mHandler = handler;
		mDirectory = directory;
		mPrefs = prefs;
	}

	@Override
	public void run() {
		// Icons are loaded once per scan and shared by all rows of their kind.
		Resources res = mContext.getResources();
		Drawable iconFolder = res.getDrawable(R.drawable.folder);
		Drawable iconZip = res.getDrawable(R.drawable.zip);
		Drawable iconRar = res.getDrawable(R.drawable.rar);
		Drawable iconSevenZ = res.getDrawable(R.drawable.sevenz);
		Drawable iconImage = res.getDrawable(android.R.drawable.ic_menu_gallery);

		ArrayList<FileListItem> folders = new ArrayList<FileListItem>();
		ArrayList<FileListItem> files = new ArrayList<FileListItem>();

		// listFiles returns null for an unreadable path or a non-directory; the scan then yields
		// only the parent row, and the message is still sent.
		File[] children = mDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!CommonUtils.supportFiles(mPrefs, child)) {
					continue;
				}
				String name = child.getName();
				long modified = child.lastModified();
				String date = DateFormat.getDateFormat(mContext).format(new Date(modified)) + " "
						+ DateFormat.getTimeFormat(mContext).format(new Date(modified));

				if (child.isDirectory()) {
					folders.add(new FileListItem(iconFolder, name, date, child.getAbsolutePath(), 2, 0, 0, modified));
				} else if (CommonUtils.isImageFile(name) || CommonUtils.isSupportCompressedExt(name)) {
					Drawable icon = iconImage;
					if (CommonUtils.isZipFile(name)) icon = iconZip;
					else if (CommonUtils.isRarFile(name)) icon = iconRar;
					else if (CommonUtils.isSevenZFile(name)) icon = iconSevenZ;
					String desc = Formatter.formatFileSize(mContext, child.length()) + "  " + date;
					files.add(new FileListItem(icon, name, desc, child.getAbsolutePath(), 3, 0, 0, modified));
				}
			}
		}

		// The sort setting must be numeric; parseInt throws NumberFormatException otherwise,
		// ending the thread before any message is sent.
		int sortType = Integer.parseInt(SettingsValues.getFileSort(mPrefs));
		sort(folders, sortType);
		sort(files, sortType);

		ArrayList<FileListItem> list = new ArrayList<FileListItem>(folders.size() + files.size() + 1);
		// The root has no parent, so it gets no parent row; the row is added after sorting, so it
		// stays first despite its modified time of 0.
		if (mDirectory.getParent() != null) {
			list.add(new FileListItem(iconFolder, SCVData.STRING_PARENT_FOLDER, "", mDirectory.getParent(), 2, 0, 0, 0L));
		}
		list.addAll(folders);
		list.addAll(files);

		MLog.d(TAG, "scan complete " + mDirectory.getAbsolutePath() + " items : " + list.size());
		// sendToTarget queues the message on the Handler's looper, so the list is consumed on that
		// thread.
		mHandler.obtainMessage(MESSAGE_FILE_SCAN_COMPLETE, new Result(list)).sendToTarget();
	}

	// 10 자연 정렬, 20 이름순, 30 최신순, 31 오래된순
	private static void sort(List<FileListItem> list, int sortType) {
		switch (sortType) {
			case 10:
				Collections.sort(list, SortFileItems.getNaturalComparator());
				break;
			case 20:
				Collections.sort(list, SortFileItems.getNormalComparator());
				break;
			case 30:
			case 31:
				final boolean newestFirst = sortType == 30;
				Collections.sort(list, new Comparator<FileListItem>() {
					public int compare(FileListItem left, FileListItem right) {
						// Long.compare avoids the overflow a subtraction of longs could cause;
						// with 30 the larger, newer time comes first.
						int diff = Long.compare(left.getModified(), right.getModified());
						return newestFirst ? -diff : diff;
					}
				});
				break;
		}
	}
}
