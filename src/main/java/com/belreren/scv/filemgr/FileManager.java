/*
 * Keeps one shared record of the comic being read, which is a zip, rar or 7z archive or a loose
 * image inside a folder, and turns 1-based page numbers into image files on disk. The app calls
 * init once, then setTargetFile, which fills CurrFileInfo with sorted image entries and returns
 * the page to start on. getCurrFile then writes or locates each page, and the folder methods step
 * to the neighbouring archive or image folder. A recent-reading list lives in mHistory, newest
 * first, and is saved to a colon-separated text file. getHistoryinfo runs when a file opens and
 * updateHistory runs as pages change.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.belreren.scv.PreviewManager;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;
import com.belreren.scv.util.PathInfo;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.hzy.lib7z.Z7Extractor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();

	/**
	 * The single instance is built when the class loads, but context, preferences, paths and the
	 * preview manager stay null until init runs.
	 */
	private static final FileManager sInstance = new FileManager();
	/**
	 * The flag makes only the first init call take effect; later calls with other arguments are
	 * ignored.
	 */
	private static boolean sInitialized = false;

	/**
	 * setTargetFile only ever sets ARCHIVE or IMAGE; DIRECTORY serves only as a listing filter for
	 * getFileList, and NONE means no file has been opened yet.
	 */
	public enum FileType {NONE, ARCHIVE, IMAGE, DIRECTORY};
	
	private Context mContext;
	private CurrFileInfo mCurrFileInfo;

	/**
	 * Opened by setTargetFile for zip archives and reused by getCurrFile to extract every page, so
	 * it must match the current file.
	 */
	public ZipFile mZipFile = null;
	private FileScanner mScanner = null;

	private SharedPreferences mPrefs;
	private PathInfo mPathInfo;
	
	private PreviewManager mPreviewMgr;

	/**
	 * Items are ordered by their numeric type first, then by name ignoring case. getFileList gives
	 * folders type 2 and files type 3, so folders sort before files.
	 */
	static class FileListItemComparator implements Comparator<FileListItem> {
		public int compare(FileListItem left, FileListItem right) {
			if (left.getType() == right.getType())
				return (left.getText().toLowerCase(Locale.getDefault())).compareTo(right.getText().toLowerCase(Locale.getDefault()));

			return left.getType() < right.getType() ? -1 : 1;
		}
	}

	/**
	 * State of the open file. Only the entry list that matches the file's extension is filled, and
	 * page n is element n-1 of that list after sorting.
	 */
	public static class CurrFileInfo implements Serializable {
		public int mCurrPage = 0;
		public int mTotalPage = 0;
		public String mCurrFilename = null;
		public String mCurrFullPath = null;
		/**
		 * Set only in image mode; it is the last segment of mCurrFullPath and is used to find the
		 * current folder among its siblings.
		 */
		String mCurrDirname = null;
		public FileType mFileType = FileType.NONE;
		/**
		 * Holds the pages written out for reading. Zip and rar use a folder named after the
		 * archive, all 7z files share the same "sevenz" folder, and image mode uses the folder's
		 * name.
		 */
		public FileEx mExtractPath = null;
		public ArrayList<FileListItem> mImageEntryList = new ArrayList<FileListItem>();
		public ArrayList<FileHeader> mZipEntryList = new ArrayList<FileHeader>();
		public ArrayList<com.github.junrar.rarfile.FileHeader> mRarEntryList = new ArrayList<com.github.junrar.rarfile.FileHeader>();
		public ArrayList<String> mSevenZEntryList = new ArrayList<String>();
	}

	private FileManager() {
		mCurrFileInfo = new CurrFileInfo();
	}

	/**
	 * Newest entry at index 0. The initial capacity of 100 does not limit the size; writeHistory
	 * caps only what is saved.
	 */
	private Vector<HistoryInfo> mHistory = new Vector<HistoryInfo>(100);

	public static FileManager getInstance() {
		return sInstance;
	}

	public static void init(Context context, SharedPreferences prefs, PathInfo pathinfo) {
		sInstance.initInternal(context, prefs, pathinfo);
	}

	/**
	 * Stores the collaborators every later call depends on; the PreviewManager receives this
	 * instance so it can read pages back through it.
	 */
	private void initInternal(Context context, SharedPreferences prefs, PathInfo pathinfo) {
		if(!sInitialized) {
			sInitialized = true;

			mContext = context;

			mPrefs = prefs;
			mPathInfo = pathinfo;
			
			mPreviewMgr = new PreviewManager(context, this, prefs);
		}
	}

	// 처음 선택한 파일 정보를 초기화 한다.
	// 이 정보 초기화 설정 전에는 다른 기능들은 동작하면 안된다.
	public int setTargetFile(File file, boolean restartPage) throws IOException, ZipException {
		// Returns the 1-based page to show first. If restartPage is true, the page comes from
		// getHistoryinfo, which also moves this file to the front of the history. Otherwise it is
		// 1, or in image mode the position of the chosen image.
		MLog.d(TAG, "setTargetFile target : " + file.getAbsolutePath() + " useHistory : " + restartPage);

		if(mScanner != null) mScanner.stop();		// 스캔 중이면 종료함

		mCurrFileInfo.mCurrFilename = file.getName();
		// Keeps the trailing slash so that other methods can append a file name directly:
		// "/sdcard/comics/a.zip" gives "/sdcard/comics/".
		mCurrFileInfo.mCurrFullPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/") + 1);
		
		int currPage = 1;   

		// 타겟 파일이 압축 파일일 경우 (zip, rar, 7z)
		if(CommonUtils.isZipFile(file.getName())) {	
			mCurrFileInfo.mZipEntryList.clear();
			mCurrFileInfo.mFileType = FileType.ARCHIVE;
			
			mZipFile = new ZipFile(file);
			mCurrFileInfo.mExtractPath = new FileEx(mPathInfo.temp_path+file.getName(), true);
			mCurrFileInfo.mExtractPath.mkdirs();
			
			// Only image entries are kept, so text or folder entries in the archive take no page
			// number.
			List<?> zipEntryList = mZipFile.getFileHeaders();
			for(int i=0; i<zipEntryList.size(); i++) {
				FileHeader entry = (FileHeader)zipEntryList.get(i);
				if(CommonUtils.isImageFile(entry.getFileName())) {
					mCurrFileInfo.mZipEntryList.add(entry);
				}
			}
			// Pages follow SortZipEntry's natural ordering rather than the order stored in the
			// archive.
			SortZipEntry zipSorter = SortZipEntry.getNaturalComparator();
			Collections.sort(mCurrFileInfo.mZipEntryList, zipSorter);
			
			mCurrFileInfo.mTotalPage = mCurrFileInfo.mZipEntryList.size();
			if(restartPage) {
				currPage = getHistoryinfo(file.getName());
			}
			
		} else if(CommonUtils.isRarFile(file.getName())) {
			mCurrFileInfo.mRarEntryList.clear();
			mCurrFileInfo.mFileType = FileType.ARCHIVE;
			mCurrFileInfo.mExtractPath = new FileEx(mPathInfo.temp_path+file.getName(), true);
			mCurrFileInfo.mExtractPath.mkdirs();
			
			Archive archive = null;
			try {
				archive = new Archive(file, null);
			} catch (RarException e) {
				e.printStackTrace();
				// The junrar error is wrapped so callers only have to handle IOException and
				// ZipException.
				throw new IOException(e);	// 열 수 없는 rar: 호출한 쪽이 읽기 실패를 알린다
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			if (archive != null) {
				com.github.junrar.rarfile.FileHeader rarEntry = archive.nextFileHeader();
				while(rarEntry != null) {
					if(CommonUtils.isImageFile(rarEntry.getFileNameString())) {
						mCurrFileInfo.mRarEntryList.add(rarEntry);
					}
					rarEntry = archive.nextFileHeader();
				}
				// The headers are only used for their names: getCurrFile reopens the archive for
				// each page and looks the entry up by name.
				archive.close();	// 항목은 이름으로만 쓴다 (페이지마다 다시 연다)
			}
			SortRarEntry rarSorter = SortRarEntry.getNaturalComparator();
			Collections.sort(mCurrFileInfo.mRarEntryList, rarSorter);

			mCurrFileInfo.mTotalPage = mCurrFileInfo.mRarEntryList.size();
			if(restartPage) {
				currPage = getHistoryinfo(file.getName());
			}
		} else if(CommonUtils.isSevenZFile(file.getName())) {
			mCurrFileInfo.mSevenZEntryList.clear();
			mCurrFileInfo.mFileType = FileType.ARCHIVE;
			// 7z is fully unpacked up front, so each entry is the path of an already extracted
			// image rather than an archive header.
			mCurrFileInfo.mExtractPath = new FileEx(mPathInfo.temp_path+"sevenz", true);
			mCurrFileInfo.mExtractPath.mkdirs();
			
			try {
				MLog.d(TAG, "start extract " + mCurrFileInfo.mExtractPath.getPath());
				// Any extraction failure is caught and only logged, which leaves the list empty
				// and the total page count at 0.
				Z7Extractor.extractFile(file.getAbsolutePath(), mCurrFileInfo.mExtractPath.getPath(), null);
				MLog.d(TAG, "end extract");
				
				CommonUtils.getAllImageFiles(mCurrFileInfo.mExtractPath, mCurrFileInfo.mSevenZEntryList);
				SortRarEntry rarSorter = SortRarEntry.getNaturalComparator();
				Collections.sort(mCurrFileInfo.mRarEntryList, rarSorter);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SortSevenZEntry sevenZSorter = SortSevenZEntry.getNaturalComparator();
			Collections.sort(mCurrFileInfo.mSevenZEntryList, sevenZSorter);

			mCurrFileInfo.mTotalPage = mCurrFileInfo.mSevenZEntryList.size();
			if(restartPage) {
				currPage = getHistoryinfo(file.getName());
			}
		} else if(CommonUtils.isImageFile(file.getName())) {
			mCurrFileInfo.mFileType = FileType.IMAGE;
			// Image mode treats every supported image in the same folder as one page, using the
			// listing rules of getFileList.
			mCurrFileInfo.mImageEntryList = getFileList(FileType.IMAGE, mCurrFileInfo.mCurrFullPath);
			mCurrFileInfo.mCurrDirname = getCurrentDirectoryName(mCurrFileInfo.mCurrFullPath);

			mCurrFileInfo.mExtractPath = new FileEx(mPathInfo.temp_path+mCurrFileInfo.mCurrDirname, true);
			mCurrFileInfo.mExtractPath.mkdirs();
			
			Collections.sort(mCurrFileInfo.mImageEntryList, SortFileItems.getNaturalComparator());
			// Finds where the opened image sits after sorting: opening b.jpg among a.jpg, b.jpg
			// and c.jpg gives page 2. A history lookup below can replace that value.
			for(int i=0; i<mCurrFileInfo.mImageEntryList.size(); i++) {
				if(mCurrFileInfo.mCurrFilename.equals(mCurrFileInfo.mImageEntryList.get(i).getText())) {
					currPage = i + 1;
				}
			}
			mCurrFileInfo.mTotalPage = mCurrFileInfo.mImageEntryList.size();
			if(restartPage) {
				currPage = getHistoryinfo(file.getName());
			}
		}
		
		// 설정값이 프리빌트를 사용할때만 프리뷰 이미지를 만든다.
		if(SettingsValues.getUsePreviewPrebuilt(mPrefs)) {
			// Previews are built only when free internal memory exceeds the configured limit;
			// otherwise the method only logs an error.
			if(CommonUtils.GetAvailableInternalMemorySize() > SCVData.MEMORY_LIMIT_FOR_PREVIEW) {
				makePreview();
			} else {
				MLog.e(TAG, "insufficiency Memory for preview making (need "+SCVData.MEMORY_LIMIT_FOR_PREVIEW+"byte) internal Memory:"
						+ CommonUtils.FormatSize(CommonUtils.GetAvailableInternalMemorySize()) + "byte");
			}
		}
		
		return currPage;
	}
	
	// 프리뷰 썸네일 이미지를 만든다.
	public void makePreview() {
		// Does nothing until init has created the preview manager.
		if(mPreviewMgr != null && mCurrFileInfo != null) {
			mPreviewMgr.makePreview(mCurrFileInfo);
		}
	}
	
	// 프리뷰 썸네일 이미지를 삭제한다.
	public void removePreview() {
		if(mCurrFileInfo != null && mCurrFileInfo.mExtractPath != null) {
			mPreviewMgr.removePreview(mCurrFileInfo);
		}
	}

	// 현재 파일의 페이지수를 리턴한다.
	public int getSize() {
		int pageCount = 0;

		// The list is picked by file extension, in the same way setTargetFile picked it, so the
		// result equals mTotalPage for the file last opened.
		if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
			if(CommonUtils.isZipFile(mCurrFileInfo.mCurrFilename)) {
				pageCount = mCurrFileInfo.mZipEntryList.size();
			} else if (CommonUtils.isRarFile(mCurrFileInfo.mCurrFilename)) {
				pageCount = mCurrFileInfo.mRarEntryList.size();
			} else if (CommonUtils.isSevenZFile(mCurrFileInfo.mCurrFilename)) {
				pageCount = mCurrFileInfo.mSevenZEntryList.size();
			}
		} else {
			pageCount = mCurrFileInfo.mImageEntryList.size();
		}

		MLog.d(TAG, "getSize() pageCount : " + pageCount);
		
		return pageCount;
	}

	public String getName() {
		String name = null;

		// Archives are named by file name alone; images are named with their folder, such as
		// "ch01/003.jpg".
		if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
			name = mCurrFileInfo.mCurrFilename;
		} else {
			name = mCurrFileInfo.mCurrDirname+"/"+mCurrFileInfo.mCurrFilename; 
		}

		MLog.d(TAG, "getName : " + name);
		return name;
	}

	// 현재 경로(디렉토리)명을 리턴한다.
	public String getCurrentPath() {
		String currPath = null;
		
		if(mCurrFileInfo == null || mCurrFileInfo.mCurrFullPath == null) 
			return currPath;

		// Drops the trailing slash: "/sdcard/comics/" becomes "/sdcard/comics". A path of length 1
		// or less yields null.
		int len = mCurrFileInfo.mCurrFullPath.length();
		if(len>1) {
			currPath = mCurrFileInfo.mCurrFullPath.substring(0, len-1);
		} 
		return currPath;
	}
	
	// 현재 파일명을 리턴한다.
	public String getCurrentFileName() {
		String currFile = null;
		
		if(mCurrFileInfo != null && mCurrFileInfo.mCurrFilename != null) {
			currFile = mCurrFileInfo.mCurrFilename;
		} 
		return currFile;	
	}

	// 현재 파일 정보를 구하는 함수
	public CurrFileInfo getCurrentFileInfo() {
		return mCurrFileInfo;
	}

	// 지정한 페이지 번호의 화일 이름을 리턴한다.
	public synchronized FileEx getCurrFile(int position, String outputname, boolean update) {
		// Synchronized, so page extractions into the shared extract folder run one at a time.
		// position is 1-based; in archive mode a position beyond the list returns null.
		MLog.d(TAG, "getCurrFile() position : " + position);
		
		FileOutputStream out = null;
		FileEx retfile = null;
		
		if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
			if(update) {
				// Only the page number is recorded for archives; the archive's file name stays the
				// current file name.
				mCurrFileInfo.mCurrPage = position;
			}

			if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {

				if(CommonUtils.isZipFile(mCurrFileInfo.mCurrFilename)) {
					if(mCurrFileInfo.mZipEntryList == null || position > mCurrFileInfo.mZipEntryList.size()) {
						return retfile;
					}
					
					try {
						FileHeader entry = mCurrFileInfo.mZipEntryList.get(position-1);

						// The entry is written into the extract folder under outputname rather
						// than its own name. getCurrFilePath relies on this when the caller uses
						// TEMP_FILE_NAME.
						mZipFile.extractFile(entry, mCurrFileInfo.mExtractPath.getAbsolutePath(), null, outputname);

						retfile = new FileEx(mCurrFileInfo.mExtractPath, outputname, true);
						
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				} else if (CommonUtils.isRarFile(mCurrFileInfo.mCurrFilename)) {
					if(mCurrFileInfo.mRarEntryList == null || position > mCurrFileInfo.mRarEntryList.size()) {
						return retfile;
					}

					Archive archive = null;
					try {
						com.github.junrar.rarfile.FileHeader rarEntry = mCurrFileInfo.mRarEntryList.get(position-1);

						// A fresh Archive is opened from the full path for each page and closed in
						// the finally block below.
						FileEx rarFile = new FileEx(mCurrFileInfo.mCurrFullPath + mCurrFileInfo.mCurrFilename, true);
						archive = new Archive(rarFile, null);

						retfile = new FileEx(mCurrFileInfo.mExtractPath, outputname, true);
						out = new FileOutputStream(retfile, false);

						for(com.github.junrar.rarfile.FileHeader fh : archive.getFileHeaders())
						{
							// Entries are matched by name because the headers collected in
							// setTargetFile came from an Archive that has since been closed.
							if(fh.getFileNameString().equals(rarEntry.getFileNameString())){
								archive.extractFile(fh,out);
								break;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// On any failure null is returned, even if the output file was already
						// created.
						retfile = null;
					} finally {
						if(out != null) {
							try {
								out.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if(archive != null) {
							try {
								archive.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else if (CommonUtils.isSevenZFile(mCurrFileInfo.mCurrFilename)) {
					if(mCurrFileInfo.mSevenZEntryList == null || position > mCurrFileInfo.mSevenZEntryList.size()) {
						return retfile;
					}
					try {
						// 미리 풀어 둔 이미지 파일의 경로
						String imagePath = mCurrFileInfo.mSevenZEntryList.get(position-1);
			            File srcfile = new File(imagePath);
			            
						retfile = new FileEx(mCurrFileInfo.mExtractPath, outputname, true);
			            CommonUtils.copyFileUsingStream(srcfile, retfile);
						
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
		} else if(mCurrFileInfo.mFileType == FileType.IMAGE) {
			// Image mode wraps around: a position past the last image goes back to page 1.
			if(position > mCurrFileInfo.mImageEntryList.size()) {
				position = 1;
			}
			try {
				String filename = mCurrFileInfo.mImageEntryList.get(position-1).getText();
				if(update) {
					mCurrFileInfo.mCurrFilename = filename;
					mCurrFileInfo.mCurrPage = position;
				}

				// Images are returned where they are; nothing is copied into the extract folder.
				retfile = new FileEx(mCurrFileInfo.mCurrFullPath + filename, false, filename);
			} catch(IndexOutOfBoundsException ex) {
				ex.printStackTrace();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}

		return retfile;
	}

	// 현재 파일의 다음 디렉토리와 파일명을 구한다.
	// 만약 다음 디렉토리가 없다면 null을 리턴한다.
	public String getNextFolderName() {

		MLog.d(TAG, "getNextFolderName");

		if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
			// Lists the supported archives next to the current one using the user's sort setting.
			// The next entry's full path is returned, or null if the current archive is last.
			ArrayList<FileListItem> resultlist = getFileList(FileType.ARCHIVE, mCurrFileInfo.mCurrFullPath);
			for(int i=0; i<resultlist.size(); i++) {
				if( resultlist.get(i).getText().equals(mCurrFileInfo.mCurrFilename)) {
					if(i != (resultlist.size() - 1)) {
						return mCurrFileInfo.mCurrFullPath+resultlist.get(i+1).getText();
					} else {
						return null;
					}
				}
			}
		}
		
		if(mCurrFileInfo.mFileType == FileType.IMAGE) {
			String parentPath = null;
			String nextPath = null;
			FileEx pfile = null;

			try {
				pfile = new FileEx(mCurrFileInfo.mCurrFullPath, false);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			// mCurrFullPath is the image folder, so its parent is the folder whose subfolders are
			// the candidates for the next one.
			parentPath = pfile.getParent();
			if(parentPath != null) {
				ArrayList<FileListItem> resultlist = getFileList(FileType.DIRECTORY, parentPath);
				if(resultlist == null)	// 상위 폴더를 읽을 수 없다 (예: 저장소 맨 위의 이미지 폴더)
					return null;
				for(int i=0; i<resultlist.size(); i++) {
					// Moves to the folder after the current one and returns its first image. If
					// that folder has no images, no later name matches, so the method ends with
					// null.
					if( resultlist.get(i).getText().equals(mCurrFileInfo.mCurrDirname)) {
						if(i != (resultlist.size() - 1)) {
							nextPath = parentPath+"/"+resultlist.get(i+1).getText();
							ArrayList<FileListItem> list = getFileList(FileType.IMAGE, nextPath);
							if(list != null && list.size() != 0) {
								return nextPath+"/"+list.get(0).getText();
							}
						} else {
							return null;
						}
					}
				}
			}
		}

		return null;
	}

	// 현재 파일의 이전 디렉토리와 파일명을 구한다.
	// 만약 이전 디렉토리가 없다면 null을 리턴한다.
	public String getPrevFolderName() {

		MLog.d(TAG, "getPrevFolderName");

		if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
			ArrayList<FileListItem> resultlist = getFileList(FileType.ARCHIVE, mCurrFileInfo.mCurrFullPath);
			for(int i=0; i<resultlist.size(); i++) {
				if( resultlist.get(i).getText().equals(mCurrFileInfo.mCurrFilename)) {
					if(i != 0) {
						return mCurrFileInfo.mCurrFullPath+resultlist.get(i-1).getText();
					} else {
						return null;
					}
				}
			}
		}
		if(mCurrFileInfo.mFileType == FileType.IMAGE) {
			String parentPath = null;
			String prevPath = null;
			FileEx pfile = null;

			try {
				pfile = new FileEx(mCurrFileInfo.mCurrFullPath, false);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			parentPath = pfile.getParent();
			if(parentPath != null) {
				ArrayList<FileListItem> resultlist = getFileList(FileType.DIRECTORY, parentPath);
				if(resultlist == null)	// 상위 폴더를 읽을 수 없다 (예: 저장소 맨 위의 이미지 폴더)
					return null;
				MLog.i(TAG, "resultlist.size() : " + resultlist.size());
				for(int i=0; i<resultlist.size(); i++) {
					MLog.i(TAG, "mCurrDirname : " + mCurrFileInfo.mCurrDirname + " list : " + resultlist.get(i).getText());
					if( resultlist.get(i).getText().equals(mCurrFileInfo.mCurrDirname)) {
						if(i != 0) {
							prevPath = parentPath+"/"+resultlist.get(i-1).getText();
							ArrayList<FileListItem> list = getFileList(FileType.IMAGE, prevPath);
							if(list != null && list.size() != 0) {
								// Backward navigation lands on the last image of the previous
								// folder, so reading continues from its end.
								return prevPath+"/"+list.get(list.size()-1).getText();
							}
						} else {
							return null;
						}
					}
				}
			}
		}
		return null;
	}
	
	// 현재 파일이 있는 디렉토리 정보를 읽어온다.
	private ArrayList<FileListItem> getFileList(FileType type, String baseDir) {	 
		File f = new File(baseDir);

		// listFiles returns null for a path that is not a readable directory; that null is passed
		// on to the callers.
		File[] children = f.listFiles();
		if(children == null)
			return null;
		
		ArrayList<FileListItem> list = new ArrayList<FileListItem>(children.length);

		String name;

		for (File child : children) {
			name = child.getName();
			long lastmtime = child.lastModified();

			// Entries rejected by the preference-dependent support check are skipped before any
			// type filtering.
			if(!CommonUtils.supportFiles(mPrefs, child)) {
				continue;
			}

			if(type == FileType.ARCHIVE) {
				if (child.isFile() && CommonUtils.isSupportCompressedExt(name)) {
					list.add(new FileListItem(null, name, "","",3,0,0,lastmtime));
				}
			} else if(type == FileType.IMAGE) {
				if (child.isFile() && CommonUtils.isImageFile(name)) {
					list.add(new FileListItem(null, name, "", "", 3, 0, 0,lastmtime));
				}
			} else if(type == FileType.DIRECTORY) {
				if (child.isDirectory()) {
					list.add(new FileListItem(null, name, "", "", 2, 0, 0,lastmtime));
				}
			}
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The preference value is parsed as a number: 10 selects the natural comparator and 20 the
		// normal one. Any other value leaves the order in which listFiles returned the entries.
		int sortType = Integer.parseInt(settings.getString("pref_file_sort", SCVData.DEFAULT_FILE_SORT)) ;

		switch (sortType) {
			case 10:
				Collections.sort(list, SortFileItems.getNaturalComparator());
				break;
			case 20:
				Collections.sort(list, SortFileItems.getNormalComparator());
				break;
		}

		return list;
	}

	// 현재 디렉토리 이름을 리턴한다.
	private String getCurrentDirectoryName(String currdir) {
		String name = null;
		if(currdir != null) {
			// Expects a trailing slash, which mCurrFullPath always has: "/sdcard/comics/ch01/"
			// gives "ch01".
			if(currdir.charAt(currdir.length()-1) == '/')
				name = currdir.substring(0,  currdir.length() - 1);

			name = name.substring(name.lastIndexOf("/") + 1);
		}
		return name;
	}

	/************************************************
	 * 최근 읽어본 파일 정보 관련 함수
	 ************************************************/
	public void deleteAllHistory() {
		File file = null;
				
		try {
			// Deletes the saved file and the in-memory list; writeHistory then recreates the file
			// with no lines.
			file = new FileEx(mPathInfo.history_path, false);
			if (file.exists()) {
				file.delete();
			}
			mHistory.clear();
		} catch (IOException e) {
			e.printStackTrace();
		}

		writeHistory();
	}
	
	// 최근 읽어본 파일 정보를 시스템에 기록한다.
	private void writeHistory() {
		BufferedWriter fw = null;
		File file = null;
				
		try {
			file = new FileEx(mPathInfo.history_path, false);
			if (file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Each entry becomes one line of the form type:fullPath:fileName:currPage:totalPage,
			// for example "ARCHIVE:/sdcard/comics/:a.zip:12:40".
			fw = new BufferedWriter(new FileWriter(mPathInfo.history_path));
			HistoryInfo info = null;
			int size = mHistory.size();
			// Only the first MAX_HISTORY_SIZE entries are written; because the newest come first,
			// the oldest are the ones dropped.
			if(size > SCVData.MAX_HISTORY_SIZE){
				size= SCVData.MAX_HISTORY_SIZE;
			}

			for(int i = 0; i<size; i++) {
				info = mHistory.get(i);
				fw.write(
						info.getType()+":"
						+	info.getFullPath()+":"
						+ 	info.getFileName()+":"
						+ 	info.currPage_+":"
						+ 	info.totalPage_
				);

				fw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 환경 설정 파일에서 최근 읽어본 파일 정보를 읽어온다.
	private void readHistory() {
		BufferedReader in = null;

		// Before init there is no history path, so nothing is read.
		if(mPathInfo == null) return;

		try {
			in = new BufferedReader(new FileReader(mPathInfo.history_path));
			try {
				mHistory.clear();
				
				String  line = null;
				while((line = in.readLine()) != null) {
					String[] fields = line.split(":");
					// Splitting on ':' must yield exactly five fields. A line whose path or name
					// contains a colon splits into more and is skipped.
					if(fields != null && fields.length == 5) {
						mHistory.add(new HistoryInfo(fields[0], fields[1],fields[2],Integer.parseInt(fields[3]),Integer.parseInt(fields[4])));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		printHistory();
	}
	
	// 최근 파일 삭제
	public void DeleteRecentFileList(int position) {
		MLog.d(TAG, "DeleteRecentFileList()");
		if(mHistory != null) {
			// An out-of-range index removes nothing, but the file is still rewritten.
			if( mHistory.size() > position ) {
				mHistory.removeElementAt(position);
			}
		}
		
		writeHistory();
		printHistory();	
	}
	
	// 최근 본 파일 리스트를 가져온다.
	public Vector<HistoryInfo> GetRecentFileList(boolean file_reload) {

		MLog.d(TAG, "GetRecentFileList() file_reload:"+file_reload);

		// Reloading replaces the in-memory list with the saved file's contents.
		if(file_reload)
			readHistory();

		// Returns the live vector, so callers see later changes to it; an empty history gives
		// null.
		if(mHistory.size() > 0) {
			return mHistory;
		}

		return null;
	}
	
	// 지정한 파일의 정보를 히스토리에서 검색한다. 만일 이전에 읽어서 저장한 정보가 있으면 해당 페이지 번호를 리턴하고
	// 없으면 최초 시작 페이지 번호인 1을 리턴한다.
	private int getHistoryinfo(String filename) {
		MLog.d(TAG, "getHistoryinfo() filename : " + filename);
		
		if(mHistory == null) 
			return 1;
		
		// With an empty history the method returns 1 and adds no entry for this file.
		if(mHistory.size()==0)
			return 1;

		synchronized(mHistory) {
			// Edits are made on a copy, then copied back into mHistory while the lock is still
			// held.
			ArrayList<HistoryInfo> list = new ArrayList<HistoryInfo>(mHistory);
	
			int ret = 1;
			int currpage = 1;
			if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
				HistoryInfo info = null;
				// Archives match on file name only, ignoring the folder. The loop runs from oldest
				// to newest, so the newest match sets the page last: entries at index 0 with page
				// 5 and index 3 with page 2 give 5. Every match is removed.
				for(int x=list.size()-1; x >=0; x--) {
					try {
						info = list.get(x);
					} catch(Exception ex) {
						ex.printStackTrace();
						return currpage;
					}
	
					if(info.getFileName().equals(filename)) {
						currpage = info.getCurrPage();
						if(info.totalPage_ == 0) info.totalPage_ = mCurrFileInfo.mTotalPage;
						list.remove(x);
					}
				}
	
				// A stored page of 0 is treated as page 1.
				if(currpage == 0) currpage = 1;
				ret = currpage;
			} else if(mCurrFileInfo.mFileType == FileType.IMAGE) {
				HistoryInfo info = null;
				for(int x=list.size()-1; x >=0; x--) {
					try {
						info = list.get(x);
					} catch(Exception ex) {
						ex.printStackTrace();
						return ret;
					}
	
					// Image folders match on type and folder path. The returned page is the
					// position of the image just opened, not the stored page.
					if(info.getType().equals(mCurrFileInfo.mFileType.toString())
							&& info.getFullPath().equals(mCurrFileInfo.mCurrFullPath)) {
						int currfilepage = 1;
						for(int y=0; y<mCurrFileInfo.mImageEntryList.size(); y++) {
							if(mCurrFileInfo.mCurrFilename.equals(mCurrFileInfo.mImageEntryList.get(y).getText())) {
								currfilepage = y + 1;
							}
						}
						ret = currfilepage;
	
						list.remove(x);
					}
				}
				currpage = mCurrFileInfo.mCurrPage;
			}
	
			if(mCurrFileInfo.mFileType == FileType.ARCHIVE ||
					mCurrFileInfo.mFileType == FileType.IMAGE) {
				// The file is re-added as the newest entry, so each entry it replaced appears only
				// once.
				list.add(0, new HistoryInfo(mCurrFileInfo.mFileType.toString(),
						mCurrFileInfo.mCurrFullPath, mCurrFileInfo.mCurrFilename, currpage, mCurrFileInfo.mTotalPage));
	
				mHistory.removeAllElements();
				mHistory.addAll(list);
			}
	
			return ret;
		}
	}

	// 현재 페이지번호를 히스토리에 갱신한다.
	public void updateHistory() {
		MLog.d(TAG, "updateHistory() filename : " + mCurrFileInfo.mCurrFilename);
		
		boolean fileExists = false;

		// History is touched only if the current file still exists on disk, but the file is
		// rewritten in every case.
		if(mCurrFileInfo.mCurrFullPath != null && mCurrFileInfo.mCurrFilename != null) {
			File currfile = new File(mCurrFileInfo.mCurrFullPath, mCurrFileInfo.mCurrFilename);
			if(currfile.exists()) {
				fileExists = true;
			}
		}

		if(mHistory != null && fileExists && mCurrFileInfo.mFileType != FileType.NONE) {
			synchronized(mHistory) {
				ArrayList<HistoryInfo> list = new ArrayList<HistoryInfo>(mHistory);
		
				if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
					HistoryInfo info = null;
		
					for(int x=list.size()-1; x >=0; x--) {
						try {
							info = list.get(x);
						} catch(Exception ex) {
							ex.printStackTrace();
							return;
						}
		
						// The stored entries for this archive are removed and a fresh entry with
						// the current page and total is put at the front.
						if(info.getFileName().equals(mCurrFileInfo.mCurrFilename)) {
							info.setPage(mCurrFileInfo.mCurrPage);
		
							list.remove(x);
						}
					}
					list.add(0, new HistoryInfo(mCurrFileInfo.mFileType.toString(),
							mCurrFileInfo.mCurrFullPath, mCurrFileInfo.mCurrFilename, mCurrFileInfo.mCurrPage, mCurrFileInfo.mTotalPage));
				} else if(mCurrFileInfo.mFileType == FileType.IMAGE) {
					HistoryInfo info = null;
		
					for(int x=list.size()-1; x >=0; x--) {
						try {
							info = list.get(x);
						} catch(Exception ex) {
							ex.printStackTrace();
							return;
						}
		
						if(info.getType().equals(mCurrFileInfo.mFileType.toString())
								&& info.getFullPath().equals(mCurrFileInfo.mCurrFullPath)) {
							// For an image folder the entry also remembers the image last shown,
							// because the folder path is the key.
							info.setFileName(mCurrFileInfo.mCurrFilename);
							info.setPage(mCurrFileInfo.mCurrPage);
		
							list.remove(x);
						}
					}
					list.add(0, new HistoryInfo(mCurrFileInfo.mFileType.toString(),
							mCurrFileInfo.mCurrFullPath, mCurrFileInfo.mCurrFilename, mCurrFileInfo.mCurrPage, mCurrFileInfo.mTotalPage));
				} 
		
				if(mCurrFileInfo.mFileType == FileType.ARCHIVE || 
						mCurrFileInfo.mFileType == FileType.IMAGE) {
					mHistory.removeAllElements();
					mHistory.addAll(list);
				}
			}
		}
		writeHistory();
	}
	
	public String getCurrDir() {
		return mCurrFileInfo.mCurrFullPath;
	}
	
	// 원본 이미지의 가로 사이즈를 구한다.
	public static int getBitmapOfWidth( String fileName ){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the image header is read, so the size is found without decoding the pixels; 0
			// is returned only if an exception is thrown.
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(fileName, options);

			return options.outWidth;

		} catch(Exception e) {
			return 0;
		}
	}

	// 원본 이미지의 세로 사이즈를 구한다. 
	public static int getBitmapOfHeight( String fileName ){
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(fileName, options);

			return options.outHeight;

		} catch(Exception e) {
			return 0;
		}
	}

	// 입력받은 파일을 카피한다.
	private void fileCopy(FileEx inFile, FileEx outFile) throws IOException {
		FileInputStream   fis        = new FileInputStream(inFile);
		FileOutputStream    newfos   = new FileOutputStream(outFile);
		FileChannel         fcin =  fis.getChannel();
		FileChannel         fcout = newfos.getChannel();

		// A single transferTo call copies the input from offset 0 for its full size.
		fcin.transferTo(0, fcin.size(), fcout);

		fcout.close();
		fcin.close();

		newfos.close();
		fis.close();
	}
	
	/**
	 * 현재 보고 있는 페이지의 이미지 파일을 리턴한다.
	 * - 단, 압축 파일일 경우에는 만들어진 이미지 파일을 리턴한다.
	 */
	public String getCurrFilePath() {
		if(mCurrFileInfo != null) {
			// 현재 보고 있는 이미지 파일이 압축 파일일 경우에는 보고 있는 이미지 파일 경로 리턴
			if(mCurrFileInfo.mFileType == FileType.ARCHIVE) {
				// Archive pages are expected to have been extracted into the extract folder under
				// TEMP_FILE_NAME.
				return mCurrFileInfo.mExtractPath+"/"+SCVData.TEMP_FILE_NAME;
			} else if(mCurrFileInfo.mFileType == FileType.IMAGE) {
				if(mCurrFileInfo.mCurrFullPath != null && mCurrFileInfo.mCurrFilename != null) {
					return mCurrFileInfo.mCurrFullPath+mCurrFileInfo.mCurrFilename;
				}
			}
		}

		return null;	
	}
	
	/**
	 * 지정한 위치에 있는 프리뷰 이미지를 가져온다.
	 */
	public PreviewManager.PreviewData getPreviewImage(int pageNumber) {
		// Returns null until init has created the preview manager.
		if(mPreviewMgr != null) {
			return mPreviewMgr.getPreview(pageNumber);
		}
	
		return null;
	}

	/**
	 * 생성된 자원의 리소스 해제 함수
	 * - 여기서 필요한 자원을 해제한다.
	 */
	public void freeResource() {
		// Only preview work is stopped; the current file state and history are kept.
		if(mPreviewMgr != null) {
			mPreviewMgr.stopPreview();
		}
	}
	public void printHistory() {
	}	
}
