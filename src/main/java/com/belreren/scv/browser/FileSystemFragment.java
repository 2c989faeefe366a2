/*
 * Shows a browsable list of the device's directories and lets the user open a file, enter folders,
 * change the sort order, rename and delete entries. Every navigation goes through browseTo, which
 * stops any running FileScanner, installs a fresh FileListHandler, arms a 15-second failure
 * timeout, starts a new scan and updates the path label and buttons at once. The handler fills the
 * adapter later, when the scan result arrives. mCurrentDirectory is the shared state: open, rename
 * and delete build their targets as its absolute path plus "/" plus the row text, and refreshList
 * simply rescans it. Opening a file, or a scan timeout, finishes the hosting activity.
 */
package com.belreren.scv.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileListAdapter;
import com.belreren.scv.filemgr.FileListItem;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.filemgr.FileScanner;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileSystemFragment extends Fragment {
    private static final String TAG = FileSystemFragment.class.getSimpleName();

	/**
	 * Full absolute path of primary external storage. It is the fallback start directory and the
	 * SD card button's target, and refreshUI disables that button when the list already shows it.
	 */
	public static final String PATH_SDCARD = Environment
                .getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Holds only the last name segment of the system root directory, not a full path;
	 * getRootDirectory returns it when "/" cannot be read.
	 */
	public static final String PATH_SYSTEM = Environment
                .getRootDirectory().getName();
	public static final String PATH_ROOT = "/";

	/**
	 * Extra keys put on the activity's intent before it finishes with FILEVIEW_MSG_OPEN, so
	 * whoever receives that result reads the chosen path and starting page from them.
	 */
	public static final String OPEN_PATH = "open_path";
	public static final String OPEN_PAGE = "open_page";


	private ListView mFilelistView;
	private TextView mPathTextView;
	private FileEx mCurrentDirectory;
	private Button mGotoParent;
	private Button mGotoSdcardButton;
	private Button mSortButton;
	private Button mGotoEXCardButton;
	private Button mGotoMyComics;
	private Button mGotoMyComicsButton;
	private ProgressBar mLoadingCircle;
	private FileScanner mThreadScanner = null;
	private SharedPreferences mPrefs;

	private FileManager mFileManager;
	private FileListAdapter mListAdapter;

	/**
	 * Values of Message.what handled by FileListHandler: 500 carries a FileScanner.Result in obj,
	 * and 501 is posted by browseTo itself as the delayed load timeout.
	 */
	public static final int MESSAGE_FILE_SCAN_COMPLETE = 500;
	public static final int MESSAGE_FAIL_LOADING = 501;
	/**
	 * Replaced on every browseTo. FileListHandler drops any message that arrives at a handler no
	 * longer stored in this field, so results and timeouts of superseded scans are ignored.
	 */
	FileListHandler mHandler = new FileListHandler(this);

	private boolean mIsInit = false;//첫 시작시에만 해당 파일리스트 위치를 파악해서 이동처리한다.

	/**
	 * List scroll state saved when the view is destroyed. The next finished scan restores it once
	 * and then clears it, unless the first-time highlight scroll runs instead.
	 */
	private Parcelable mListViewState = null;
	private Toast mToast = null;

	/**
	 * External card path looked up once in onCreate; refreshUI treats null as no card and disables
	 * the card button.
	 */
	private String mExternalPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container to attach to, the fragment creates no view.
		if (container == null) {
			return null;
		}
		return inflater.inflate(R.layout.tab_frag_filesystem_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The start directory is picked in this order: the My Comics folder when its
		// use-as-default setting is on and the folder has been set, then the path from the
		// launching intent, then PATH_SDCARD.
		String loadingpath = getActivity().getIntent().getStringExtra(SCVData.INTENT_LAST_PATH);
		// FileListHandler reads this shared instance to find which file to highlight.
		mFileManager = FileManager.getInstance();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String mycomicsFolder = SettingsValues.getMyComicsFolder(mPrefs);
		if(SettingsValues.getUseMyComicsFolderDefault(mPrefs) &&
				!mycomicsFolder.equals(SCVData.PREF_NOT_SET_MYCOMICS_FOLDER)){
			loadingpath = mycomicsFolder;
		}

        mListAdapter = new FileListAdapter(getActivity());

        try {
            if (loadingpath == null || loadingpath.length() == 0) {
                loadingpath = PATH_SDCARD;
            }
            mCurrentDirectory = new FileEx(loadingpath, false);
            // A start directory that cannot be read or does not exist falls back to primary
            // storage. An IOException here is only printed.
            if (!mCurrentDirectory.canRead() || !mCurrentDirectory.exists()) {
                mCurrentDirectory = new FileEx(PATH_SDCARD, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        mExternalPath = CommonUtils.getExternalStoragePath(getActivity(), true);
	}

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

		// Views are looked up here, once the layout exists, so listeners and the first browseTo
		// never run before their views do. mGotoMyComics and mGotoMyComicsButton are bound to the
		// same view id.
		mFilelistView = (ListView) getView().findViewById(R.id.filelistview);
		mPathTextView = (TextView) getView().findViewById(R.id.pathText);
		mGotoSdcardButton = (Button) getView().findViewById(R.id.bottom_button_sdcard);
		mGotoParent = (Button) getView().findViewById(R.id.bottom_button_left);
		mGotoMyComicsButton = (Button) getView().findViewById(R.id.bottom_button_mycomics);
		mSortButton = (Button) getView().findViewById(R.id.bottom_button_sort);
		mGotoEXCardButton = (Button) getView().findViewById(R.id.bottom_button_excard);
		mGotoMyComics = (Button) getView().findViewById(R.id.bottom_button_mycomics);
		mLoadingCircle = (ProgressBar) getView().findViewById(R.id.loding_circle);

		mGotoSdcardButton.setOnClickListener(gotoSDCardButtonListener);
		mGotoParent.setOnClickListener(mGotoParentButtonListener);
		mGotoMyComicsButton.setOnClickListener(mMyComicsButtonListener);
		mSortButton.setOnClickListener(mSortButtonListener);
		mGotoEXCardButton.setOnClickListener(gotoEXCardButtonListener);

		mFilelistView.setOnItemClickListener(mFilelistClick);
		mFilelistView.setOnItemLongClickListener(mFilelistLongClick);

        // Starts the first scan; its result arrives later through mHandler.
        browseTo(mCurrentDirectory.getAbsolutePath());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

		// Saves the list scroll position so FileListHandler can restore it once the view is
		// recreated and the next scan completes.
		mListViewState = mFilelistView.onSaveInstanceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending load timeout on the current handler so it cannot finish the activity
        // after the fragment is gone.
        removeMessage();
    }
    /**
     * An unreadable target shows the file-I/O error toast and leaves the current listing
     * untouched. Otherwise mCurrentDirectory becomes path, the spinner appears and a background
     * scan begins.
     */
    private void browseTo(String path){
		MLog.d(TAG, "browseTo path : "+path);
    	// A scan still running is stopped first. If stop() throws UnsupportedOperationException,
    	// the exception is printed and the old thread keeps running, but its result is later
    	// discarded by the handler identity check.
    	if(mThreadScanner != null && mThreadScanner.isAlive()){
			try {
				mThreadScanner.stop();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
    	}

		try {
			FileEx directory = new FileEx(path, false);
            if(!directory.canRead()) {
                showToastMessage(SCVData.MSG_ERROR_FILEIO);
				return;
			}
			if(!directory.exists()){
				directory = new FileEx(PATH_SDCARD, false);
			}
            mCurrentDirectory = new FileEx(path, false);
		} catch (IOException e) {
			e.printStackTrace();
		}

    	if(mLoadingCircle != null){
    		mLoadingCircle.setVisibility(View.VISIBLE);
    	}
    	mHandler = new FileListHandler(this);	// 멈추지 않은 이전 스캔의 결과는 그 스캔의 Handler 가 버린다.
    	// The handler must be replaced before the scanner is built, because the scanner is given
    	// mHandler and a result is accepted only on the handler still held in that field.
    	mThreadScanner = new FileScanner(getActivity(), mHandler, mCurrentDirectory, mPrefs);
		// 스캔이 15초 안에 끝나지 않으면 로딩 실패로 처리한다.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_FAIL_LOADING), 15 * 1000);
    	// The path label and buttons are updated right away, so they show the target directory
    	// while the spinner is visible.
    	mThreadScanner.start();
        refreshUI();
    }


    /**
     * A null parent, as at the top of the tree, resolves to getRootDirectory(), so going up from
     * there reloads the root instead of passing null to browseTo.
     */
    private void browseToParent(){
		if(mCurrentDirectory == null) {
			return;
		}
    	String parent = mCurrentDirectory.getParent();
    	if(parent == null) {
			parent = getRootDirectory();
		}
    	browseTo(parent);
    }

    View.OnClickListener gotoSDCardButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	browseTo(PATH_SDCARD);
        }
    };


    View.OnClickListener gotoEXCardButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {

            // mExternalPath may be null; refreshUI disables this button in that case.
            browseTo(mExternalPath);

        }
    };
    View.OnClickListener mSortButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            showFileSortDialog();
        }
    };


    View.OnClickListener gotoExternalSDButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {
        	String externalSD = CommonUtils.getSupportExtenalSD();
        	if(externalSD != null){
        		browseTo(PATH_SDCARD + externalSD);
        	}
        }
    };
    View.OnClickListener mGotoParentButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            browseToParent();
        }
    };
    View.OnClickListener mMyComicsButtonListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            showMyComicsFolder();
        }
    };

    /**
     * A tap opens the row exactly as the Open item of the long-press menu does.
     */
    private AdapterView.OnItemClickListener mFilelistClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MLog.i(TAG, "mListView onItemClick");

			FileListItem fileitem = (FileListItem)mListAdapter.getItem(position);
			OpenFile(fileitem);
        }
    };

    /**
     * Only rows of type 3, which OpenFile treats as files, and type 2, which it browses as
     * directories, get a menu. Returning true consumes the long press so no normal click follows.
     */
    private AdapterView.OnItemLongClickListener mFilelistLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position,
            long id) {

			MLog.i(TAG, "listView onItemLongClick");
			FileListItem fileitem = (FileListItem)mListAdapter.getItem(position);
			if(fileitem.getType() == 3) {
                showFileManagerDialog(fileitem);
			}else if(fileitem.getType() == 2) {
                showDirManagerDialog(fileitem);
			}
            return true;
        }
    };

    /**
     * The stored sort code is mapped to a row: 10, 20, 30 and 31 become rows 0 to 3, and any other
     * stored value leaves row 0 checked. For example, a stored 30 checks row 2.
     */
    private void showFileSortDialog(){
		String[] entries = getResources().getStringArray(R.array.entries_list_sort);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.setting_title_sort));

		int index = 0;
		int sort = CommonUtils.getSortType(getActivity());
		switch(sort)
		{
		case 10:
			index = 0;
			break;
		case 20:
			index = 1;
			break;
		case 30:
			index = 2;
			break;
		case 31:
			index = 3;
			break;
		}
		// Choosing a row stores the matching code through saveFileSortSetting, then rescans the
		// current directory so the new order shows.
		builder.setSingleChoiceItems(entries, index, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveFileSortSetting(which);
				dialog.dismiss();
				refreshList();
			}
		});


 		AlertDialog alertbox = builder.create();
 		alertbox.show();
	}
	private void showHelpDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.help_title));
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.file_help, null);
		builder.setView(layout);
		builder.setPositiveButton(getResources().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}



	/**
	 * The target is the current directory plus "/" plus the row text. The parent-folder row goes
	 * up through browseToParent instead of being appended, and other directories are entered with
	 * browseTo.
	 */
	private void OpenFile(FileListItem fileitem){
		String openPath =mCurrentDirectory.getAbsolutePath()+"/"+fileitem.getText();

		switch (fileitem.getType()) {
		case 2:
		{
			if(fileitem.getText().compareTo(SCVData.STRING_PARENT_FOLDER)==0){
				browseToParent();
			}else{
				browseTo(openPath);
			}
			break;
		}
		case 3:
		{
			// Files are not opened here: the path and the history page marker go onto the
			// activity's own launching intent, which is returned as the result before the activity
			// finishes.
			Intent intent = getActivity().getIntent();
			intent.putExtra(OPEN_PATH, openPath);
			intent.putExtra(OPEN_PAGE, SCVData.INIT_PAGE_HISTORY);
			getActivity().setResult(SCVData.FILEVIEW_MSG_OPEN, intent);
			getActivity().finish();
			break;
		}
		}
	}

	private void showFileManagerDialog(final FileListItem fileitem){
		ArrayList<String> menulist = new ArrayList<String>();
		menulist.add(getResources().getString(R.string.dialog_menu_play_file));
		menulist.add(getResources().getString(R.string.dialog_menu_remove_file));
		menulist.add(getResources().getString(R.string.dialog_menu_rename_file));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.dialog_title_files_context_menu));
		// The click index follows menulist order, so the switch must change with the add calls
		// above: 0 opens, 1 deletes, 2 renames.
		builder.setItems(menulist.toArray(new CharSequence[menulist.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					OpenFile(fileitem);
					break;
				case 1:
					onRemoveFileDialog(fileitem);
					break;
				case 2:
					showRenameDialog(fileitem);
					break;
				}
			}
		});
		
		AlertDialog alertbox = builder.create();
		alertbox.show();
	}


	/**
	 * 디렉토리 매니저 다이얼로그
	 * @param fileitem
     */
	private void showDirManagerDialog(final FileListItem fileitem){
		// fileitem.getText() = ".." 일때는 메뉴를 실행하면 안됨.
		if(fileitem.getText().equals(SCVData.STRING_PARENT_FOLDER)) {
			return;
		}
		// Indices differ from the file menu because there is no open entry: 0 deletes, 1 renames.
		final CharSequence menuList[] = {
                getResources().getString(R.string.dialog_menu_remove_file),
                getResources().getString(R.string.dialog_menu_rename_file)};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(R.string.dialog_title_files_context_menu));
		builder.setItems(menuList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case 0:
					onRemoveFileDialog(fileitem);
					break;
				case 1:
					showRenameDialog(fileitem);
					break;
				}
			}
		});

		AlertDialog alertbox = builder.create();
		alertbox.show();
	}
	/**
	 * File의 Rename 다이얼로그 
	 * @param fileitem
	 */
	public void showRenameDialog(final FileListItem fileitem){
		final EditText nameInput = new EditText(getActivity());
		FileEx fileEx = null;
		try {
			fileEx = new FileEx(mCurrentDirectory.getAbsolutePath()+"/"+fileitem.getText(), false);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int index = 0;
		String name = null;
		if(fileitem.getType() == 2) {
			name = fileEx.getName();
		}else if(fileitem.getType() == 3){
			index = fileEx.getName().lastIndexOf(".");
			name = fileEx.getName().substring(0, index);
		}

		final String extension = fileEx.getName().substring(index, fileEx.getName().length());
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		nameInput.setText(name);
		// Selects the whole editable name, so typing replaces it.
		nameInput.setSelection(0, name.length());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_search_category_default);
		builder.setTitle(R.string.dialog_menu_rename_file);
		builder.setView(nameInput);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = nameInput.getText().toString();
				// Input is trimmed, and an empty result shows the wrong-argument toast and leaves
				// the entry untouched.
				value = value.trim();
				if (value.length() == 0) {
					showToastMessage(SCVData.MSG_WRONG_ARGUMENT);
					return;
				}
				FileEx oldFileEx = null;
				FileEx newFileEx = null;
				try {
					// Both paths are rebuilt from mCurrentDirectory when OK is pressed, not when
					// the dialog opened.
					oldFileEx = new FileEx(mCurrentDirectory.getAbsolutePath()+"/"+fileitem.getText(), false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					String newPath = null;
					if(fileitem.getType() == 2) {
						newPath = value;
					}else if(fileitem.getType() == 3){
						newPath = value+extension;
					}
					newFileEx = new FileEx(mCurrentDirectory.getAbsolutePath()+"/"+newPath, false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				runFileRenameProcess(oldFileEx, newFileEx);
			}
		});
		
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int whichButton) {

			}
		});
		final AlertDialog dialog = builder.create();
		// Asks the window to bring up the soft keyboard as soon as the dialog appears.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}


	private void onRemoveFileDialog(final FileListItem fileitem){
		// The confirmation shows the row's name. On OK, the entry is removed together with its
		// contents through FileEx.deleteWidthSubThings.
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.dialog_menu_remove_file)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(fileitem.getText())
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				boolean deleted = false;
				try {
					FileEx target = new FileEx(mCurrentDirectory.getAbsolutePath()+"/"+fileitem.getText(), false);
					FileEx.deleteWidthSubThings(target);
					// Success is judged by the target no longer existing, not by a return value. A
					// thrown IOException leaves deleted false, so the permission message appears.
					deleted = !target.exists();
				} catch (IOException e) {
					e.printStackTrace();
				}
				showToastMessage(deleted ? SCVData.MSG_COMPLETE : SCVData.MSG_NOT_PERMISSION);
				// The list is rescanned whether or not the deletion worked.
				refreshList();
			}})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create()
		.show();
	}
	/**
	 * Toast 메세지로  작업 결과를 출력하는 함수
	 */
	private void showToastMessage(int messageID){
		MLog.d(TAG,"showToastMessage() msg : "+messageID);
		// Codes other than MSG_COMPLETE, MSG_WRONG_ARGUMENT and MSG_NOT_PERMISSION, such as
		// MSG_ERROR_FILEIO from browseTo, fall back to the file-I/O error text.
		int resMessageId = R.string.toast_error_fileio;

		switch(messageID){
		case SCVData.MSG_COMPLETE:
			resMessageId = R.string.toast_complete_msg;
			break;
		case SCVData.MSG_WRONG_ARGUMENT:
			resMessageId = R.string.toast_wrong_argument;
			break;
		case SCVData.MSG_NOT_PERMISSION:
			resMessageId = R.string.toast_permmision_denyed;
			break;
		}

		//Toast 중복출력을 무시함. 기존 Toast가 있으며 해당 Toast의 Text 만 변경하고 다른 Toast 생성을 무시함.
		if(mToast != null) {
			mToast.setText(getString(resMessageId));
		}else{
			mToast = Toast.makeText(getActivity(), getString(resMessageId), Toast.LENGTH_SHORT);
		}
		if(mToast != null) {
			mToast.show();
		}
	}
	/**
	 * Message Queue에 남아 있을 Message특정 Handler에서 삭제한다.
	 * 각 Activity의 종료시에 제거 작업을 별도로 구현해야한다.
	 */
	private void removeMessage(){
		// Removes only the timeout queued on the current handler. Timeouts left on earlier
		// handlers still fire, but handleMessage drops them through its identity check.
		mHandler.removeMessages(MESSAGE_FAIL_LOADING);
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep a destroyed fragment alive. A
	 * collected fragment, or a handler that has been replaced, turns any message into a no-op.
	 */
	static class FileListHandler extends Handler{
	      private final WeakReference<FileSystemFragment> mMyFragment;

	      public FileListHandler(FileSystemFragment fragment) {
	    	  mMyFragment = new WeakReference<FileSystemFragment>(fragment);
	      }

	      @Override
	      public void handleMessage(Message msg) {
	    	  FileSystemFragment fragment = mMyFragment.get();
	    	  if (fragment == null || fragment.mHandler != this) {
	    		  return;
	    	  }
	    	  switch (msg.what) {
	          case FileSystemFragment.MESSAGE_FILE_SCAN_COMPLETE:
	        	  // The scan has finished, so the pending timeout is cancelled before the results
	        	  // are shown.
	        	  fragment.removeMessage();
	        	  FileScanner.Result result = (FileScanner.Result) msg.obj;

                  fragment.mListAdapter.setListItems(result.list);

	        	  // The file FileManager reports as current is highlighted only when the listed
	        	  // directory equals its path; otherwise any earlier highlight is cleared.
	        	  String currentPath = fragment.mFileManager.getCurrentPath();
	        	  String currentFileName = fragment.mFileManager.getCurrentFileName();
	        	  boolean isHighLight = false;
	        	  if((currentPath != null && currentFileName != null)){
	        		  if(fragment.mCurrentDirectory.getAbsolutePath().equals(currentPath) ){
	        			  fragment.mListAdapter.setHighlightFile(currentFileName);
	        			  isHighLight = true;
	        		  }else{
	        			  fragment.mListAdapter.setHighlightFile(null);
	        		  }
	        	  }else{
	        		  fragment.mListAdapter.setHighlightFile(null);
	        	  }

	        	  if(fragment.mLoadingCircle != null){
	        		  fragment.mLoadingCircle.setVisibility(View.GONE);
	        	  }

                  // Scroll position is applied only after the adapter is attached, since attaching
                  // it resets the list.
                  fragment.mFilelistView.setAdapter(fragment.mListAdapter);

	        	  // Only the first listing that has a highlight scrolls the highlighted file to
	        	  // 100 pixels below the top. Other listings restore the state saved in
	        	  // onDestroyView, if one exists, and use it only once.
	        	  if(isHighLight && !fragment.mIsInit){
	        		  fragment.mIsInit = true;
	        		  fragment.mFilelistView.setSelectionFromTop(fragment.mListAdapter.getPosition(currentFileName), 100);
	        	  }else{
	        		  if(fragment.mListViewState != null) {
						  fragment.mFilelistView.onRestoreInstanceState(fragment.mListViewState);
						  fragment.mListViewState = null;
	        		  }
	        	  }
	        	  break;
	          case FileSystemFragment.MESSAGE_FAIL_LOADING:
	        	  // On timeout, the scan is stopped if stop() allows it and the spinner is hidden.
	        	  // A new Toast, not mToast, shows the error, and the hosting activity is
	        	  // finished.
	        	  fragment.removeMessage();
				  if(fragment.mThreadScanner != null){
					  try {
						  fragment.mThreadScanner.stop();
					  } catch (UnsupportedOperationException e) {
						  e.printStackTrace();
					  }
				  }
	        	  if(fragment.mLoadingCircle != null){
	        		  fragment.mLoadingCircle.setVisibility(View.GONE);
	        	  }
                  Toast.makeText(fragment.getActivity(), fragment.getString(R.string.toast_error_fileio), Toast.LENGTH_SHORT).show();
                  fragment.getActivity().finish();
	        	  break;
	          }
	      }
	}

	/**
	 * Every button is enabled first, then disabled when it would lead to the directory already
	 * shown. The card button is also disabled when no card path is known, the parent button at
	 * getRootDirectory(), and My Comics only when that folder is set and is the current path.
	 */
	private void refreshUI() {
	    /**
	     * 경로 텍스트 및 버튼을 갱신
	     */
		String path = mCurrentDirectory.getAbsolutePath();
		mPathTextView.setText(path);
		mGotoParent.setEnabled(true);
		mGotoSdcardButton.setEnabled(true);
		mGotoEXCardButton.setEnabled(true);
		mGotoMyComics.setEnabled(true);

		if(mExternalPath == null || path.equals(mExternalPath)) {
            mGotoEXCardButton.setEnabled(false);
        }
		if(path.equals(PATH_SDCARD)) {
            mGotoSdcardButton.setEnabled(false);
        }
		if(path.equals(getRootDirectory())) {
            mGotoParent.setEnabled(false);
        }
		if(!SettingsValues.getMyComicsFolder(mPrefs).equals(SCVData.PREF_NOT_SET_MYCOMICS_FOLDER) &&
				path.equals(SettingsValues.getMyComicsFolder(mPrefs))) {
			mGotoMyComics.setEnabled(false);
		}
		MLog.d(TAG, "refreshButton : Path = "+mCurrentDirectory.getName());
		MLog.d(TAG, "refreshButton : DataPath = "+Environment.getDataDirectory());
    }

	/**
	 * Device Root Path를 구하는 함수
	 * @return
	 * 	"/" or  "system"
	 */
	private String getRootDirectory() {
		// Whether "/" can be read decides the result; when it cannot, PATH_SYSTEM is treated as
		// the top directory.
		String ret = PATH_ROOT;
		FileEx root = null;
		try {
			root = new FileEx(ret, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(!root.canRead()) {
			ret = PATH_SYSTEM;
		}
		return ret;
	}

	/**
	 * 파일 정렬 설정화면의 Value값을 사용하기 위해 형변환하며 설정값을 저장하는 함수
	 * @param type
	 */
	private void saveFileSortSetting(int type) {
		// This is the inverse of the mapping in showFileSortDialog: rows 0 to 3 store "10", "20",
		// "30" and "31" under pref_file_sort, and any other row stores "auto". commit() writes
		// synchronously, so the value is saved before the dialog calls refreshList.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String sort = "auto";

		switch(type) {
			case 0:
				sort = "10";
				break;
			case 1:
				sort = "20";
				break;
			case 2:
				sort = "30";
				break;
			case 3:
				sort = "31";
				break;
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pref_file_sort", sort);
		editor.commit();
	}

	/**
	 * Rescans the directory already shown; used after sorting, renaming and deleting so the list
	 * reflects the change.
	 */
	private void refreshList(){
		browseTo(mCurrentDirectory.getAbsolutePath());
	}

	/**
	 * 파일 이름 변경 작업 수행함수
	 * @param oldFile
	 * @param newFile
	 */
	protected void runFileRenameProcess(FileEx oldFile, FileEx newFile) {
		// Any false return from renameTo is reported with the permission-denied text, and the list
		// is rescanned either way.
		boolean ret = oldFile.renameTo(newFile);
		MLog.i(TAG, "runFileRenameProcess ret : "+ret);
		if(ret) {
			showToastMessage(SCVData.MSG_COMPLETE);
		}else {
			showToastMessage(SCVData.MSG_NOT_PERMISSION);
		}
		refreshList();
	}

	/**
	 * 마이 컬렉션 폴더를 설정 하는 함수로 버튼을 클릭하여 호출되며
	 * 기존 폴더 설정이 안되있으면 설정하도록 안내하여 설정한다.
	 */
	protected void showMyComicsFolder() {
		// The folder is browsed only when it exists and the setting is not the not-set marker.
		// Otherwise a dialog explains this, and OK starts SetMyComicsActivity to pick one.
		String myComicsPath = SettingsValues.getMyComicsFolder(mPrefs);
		File myComicsFolder = new File(myComicsPath);
		if(!myComicsFolder.exists() || myComicsPath.equals(SCVData.PREF_NOT_SET_MYCOMICS_FOLDER)){
			TextView tv = new TextView(getActivity());
			String msg = getResources().getString(R.string.info_not_set_mycomics);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
			tv.setText(msg);
			tv.setGravity(Gravity.CENTER);
			tv.setLineSpacing(1.0f,1.1f);
			tv.setPadding(10, 10, 10, 10);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.title_set_mycomics));
            builder.setMessage(msg);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	Intent intent = new Intent(getActivity(), SetMyComicsActivity.class);
					startActivity(intent);
                }
            });
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
		}else{
			browseTo(myComicsPath);
		}

	}
}
