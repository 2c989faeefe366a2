/*
 * Lets the user pick a comics folder by browsing directories, starting at
 * FileSystemFragment.PATH_SDCARD. browseTo stops any running FileScanner and starts a new one for
 * the target directory with a fresh FileListHandler. It also queues a 15-second failure message on
 * that handler. If the scan result arrives first, it replaces the list and cancels the timeout; if
 * the timeout fires first, it stops the scan and closes the activity. Tapping a folder row browses
 * into it or up to its parent. Save writes the directory in view to the pref_mycomics_folder
 * preference and returns RESULT_OK, while Cancel returns RESULT_CANCELED without writing.
 */
package com.belreren.scv.browser;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileListAdapter;
import com.belreren.scv.filemgr.FileListItem;
import com.belreren.scv.filemgr.FileScanner;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SetMyComicsActivity extends Activity {
	private static final String TAG = SetMyComicsActivity.class.getSimpleName();
    /**
     * Message codes for FileListHandler: the scan result and the loading timeout.
     */
    public static final int MESSAGE_FILE_SCAN_COMPLETE = 500;
    public static final int MESSAGE_FAIL_LOADING = 501;
	
    private FileListAdapter mListAdapter;
	private TextView mPathTextView;
	private FileEx mCurrentDirectory;
	private Button mBtnSave, mBtnCancel;
    private ListView mFilelistView;
    private SharedPreferences mPrefs;
	/**
	 * Scanner for the directory in view, replaced on every browseTo.
	 */
	private FileScanner mThreadScanner = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
    	setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), true));
        super.onCreate(savedInstanceState);
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this) ;
        mListAdapter = new FileListAdapter(SetMyComicsActivity.this);
		try {
			// Starting directory; browseTo checks it again and falls back if it does not exist.
			mCurrentDirectory = new FileEx(FileSystemFragment.PATH_SDCARD, false);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // general initialization
        setContentView(R.layout.mycomics_set_layout);
        
        
        // init views
        mFilelistView   = (ListView) findViewById(R.id.filelistview);
        mPathTextView   = (TextView)findViewById(R.id.pathText);
        mBtnSave    	= (Button)findViewById(R.id.mycomics_button_save);
        mBtnCancel  	= (Button)findViewById(R.id.mycomics_button_cancel);

        
        // add event listeners
        mBtnSave.		setOnClickListener(mSaveButtonListener);
        mBtnCancel.		setOnClickListener(mCancelButtonListener);
        mFilelistView.  setOnItemClickListener(mFilelistClick);
        
        
        browseTo(mCurrentDirectory.getAbsolutePath());
	
	}
    protected void saveValues() {
    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    	// Saves whatever directory is in view at that moment, not a selected row.
    	String mycomicsPath = mCurrentDirectory.getAbsolutePath();
    	editor.putString("pref_mycomics_folder", mycomicsPath);
    	// commit writes synchronously, so the preference is stored before the Save listener calls
    	// finish.
    	editor.commit() ;
	}
	View.OnClickListener mSaveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick (View v)
        {
            saveValues() ;
            setResult(RESULT_OK, null) ;
            finish() ;    
      
        }
    } ;
    
    
    View.OnClickListener mCancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
        	setResult(RESULT_CANCELED, null);
        	finish();
        }
    } ;
	private void browseTo(final String path){
		MLog.d(TAG, "browseTo path : " + path);
		// A scan that is still running is stopped first. An UnsupportedOperationException from
		// stop is only printed, and browsing goes on.
		if (mThreadScanner != null) {
			if(mThreadScanner.isAlive()){
			    try {
	                mThreadScanner.stop();
	            }
	            catch (UnsupportedOperationException e) {
	                e.printStackTrace() ;
	            }
			}
		}
		FileEx shownDirectory = mCurrentDirectory;
		try {
			mCurrentDirectory = new FileEx(path, false);
			// A path that does not exist falls back to the SD card root instead of failing.
			if(!mCurrentDirectory.exists())
			{
		    	mCurrentDirectory = new FileEx(FileSystemFragment.PATH_SDCARD, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mCurrentDirectory.canRead()){
			/* threading file list read; a previous scan that did not stop reports to its own handler, which drops it */
			mHandler = new FileListHandler(this);
			mThreadScanner = new FileScanner(SetMyComicsActivity.this, mHandler, mCurrentDirectory, mPrefs);
			// Unless the scan result arrives within 15000 ms and removes this message,
			// MESSAGE_FAIL_LOADING closes the activity.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_FAIL_LOADING), 15000);	//15 sec
			mThreadScanner.start();
			// The path label updates at once, but the list changes only when the scan result
			// arrives.
			refreshUI();
		}else{
			mCurrentDirectory = shownDirectory;	// the list still shows it: taps and Save go on from there
			showToastMessage(SCVData.MSG_ERROR_FILEIO);
		}
	}	
	private void showToastMessage(int msgCode) {
		MLog.d(TAG, "showToastMessage() msg : " + msgCode);
		int resId;
		switch (msgCode) {
		case SCVData.MSG_NOT_PERMISSION:
			resId = R.string.toast_permmision_denyed;
			break;
		case SCVData.MSG_COMPLETE:
			resId = R.string.toast_complete_msg;
			break;
		case SCVData.MSG_WRONG_ARGUMENT:
			resId = R.string.toast_wrong_argument;
			break;
		default:
			resId = R.string.toast_error_fileio;
			break;
		}
		// One Toast is reused, so a new message replaces the text of the one already shown instead
		// of queuing another.
		if (mToast != null) {
			mToast.setText(getString(resId));
		} else {
			mToast = Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT);
		}
		if (mToast != null) {
			mToast.show();
		}
	}
	private void removeMessage() {
		// Clears the pending timeout on the current handler only.
		mHandler.removeMessages(MESSAGE_FAIL_LOADING);
	}
	private void refreshUI(){
        String path = mCurrentDirectory.getAbsolutePath();
		mPathTextView.setText(path);
	}	
    static class FileListHandler extends Handler
	{
    	/**
    	 * A weak reference lets a destroyed activity be collected while delayed messages are still
    	 * queued; handleMessage then finds null and returns.
    	 */
    	private final WeakReference<SetMyComicsActivity> mMyActivity; 
    	public FileListHandler(SetMyComicsActivity activity) {
    		mMyActivity = new WeakReference<SetMyComicsActivity>(activity);
    	}
		
		@Override
		public void handleMessage(Message msg) {
            SetMyComicsActivity activity = mMyActivity.get() ;
            // Only the handler made by the latest browseTo acts. Older handlers, and any handler
            // whose activity has been collected, return at once.
            if (activity == null || activity.mHandler != this) {
                return;
            }
		    switch(msg.what) {
		    case MESSAGE_FILE_SCAN_COMPLETE:
		        activity.removeMessage();
		        FileScanner.Result result = (FileScanner.Result) msg.obj;
		        // The scanner's result list replaces the rows, with no file highlighted.
		        activity.mListAdapter.setListItems(result.list);
		        activity.mListAdapter.setHighlightFile(null);
		        activity.mFilelistView.setAdapter(activity.mListAdapter);
		        break;
		    case MESSAGE_FAIL_LOADING:
		        activity.removeMessage();
		        // On timeout the scan is stopped, an I/O error toast is shown, and the activity
		        // closes. Because no result is set, the caller sees it as canceled.
		        if (activity.mThreadScanner != null) {
		            try {
		                activity.mThreadScanner.stop();
		            }
		            catch (UnsupportedOperationException e) {
		                e.printStackTrace() ;
		            }
		        }
		        Toast.makeText(activity, activity.getString(R.string.toast_error_fileio), Toast.LENGTH_SHORT).show();
		        activity.finish() ;
	            break;
		    }
		}
    }
    /**
     * Initial handler, made when the activity is constructed; browseTo replaces it before each
     * scan.
     */
    FileListHandler mHandler = new FileListHandler(this);

    /** Toast message */
    private Toast mToast = null;    
	private AdapterView.OnItemClickListener mFilelistClick = new AdapterView.OnItemClickListener() {
	    
	    @Override
	    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
			MLog.i(TAG, "mListView onItemClick");

	        FileListItem file = (FileListItem) mListAdapter.getItem(position);
	        OpenFile(file);
	    }
    };
    
    private void OpenFile(FileListItem file){
		
		// Example: in /sdcard/Comics, a row named One gives /sdcard/Comics/One. Only type 2 rows
		// act on a tap; others are ignored.
		String newPath = mCurrentDirectory.getAbsolutePath()+"/"+file.getText();
		if( file.getType() == 2 ){//folder
			// The parent-folder row goes up through getParent instead of joining its name to the
			// path.
			if(file.getText().compareTo(SCVData.STRING_PARENT_FOLDER)==0)
			{
				browseToParent();
			} else {
				browseTo(newPath);
			}
		}
    }

    private void browseToParent(){
		
    	if (mCurrentDirectory == null) return;
		String parent = mCurrentDirectory.getParent();
		// When getParent returns null, getRootDirectory picks the target.
		browseTo(parent == null ? getRootDirectory() : parent);
    }
    private String getRootDirectory(){
    	FileEx root = null;
        String path = "/";
		try {
			root = new FileEx(path, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Returns "/" if it is readable, otherwise FileSystemFragment.PATH_SYSTEM.
    	if(root.canRead())
    		return path;
    	else{
    		return FileSystemFragment.PATH_SYSTEM;
    	}
    }
    
}
