/*
 * Shows the saved bookmark list and, when the host activity's intent carries thumbnail bytes,
 * first opens a dialog to save the current file position as a new bookmark. onCreate reads the
 * intent extras, sets up BookmarkManager and builds the quick-action menu. onActivityCreated then
 * fills the list, wires the listeners and posts the add dialog. Tapping a row stores its position
 * in mSelectedRow and shows the quick-action popup; its actions open, inspect, delete or clear
 * bookmarks, all by that position. Opening a bookmark writes its path, page and view settings into
 * the activity's intent, sets a result code and finishes the activity.
 */
package com.belreren.scv.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;
import com.belreren.scv.filemgr.ActionItem;
import com.belreren.scv.filemgr.BookmarkAdapter;
import com.belreren.scv.filemgr.BookmarkInfo;
import com.belreren.scv.filemgr.BookmarkManager;
import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.filemgr.QuickAction;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;
import com.belreren.scv.util.PathInfo;

import java.io.IOException;
import java.util.ArrayList;

public class BookmarkFragment extends Fragment {
	private static final String TAG = BookmarkFragment.class.getSimpleName();

	private View mBookmarkView;
	private QuickAction mBookmarkQuickAction;
	private ListView mBookmarkListView;

	private ImageView mMoreIv = null;

	/**
	 * Action ids given to the quick-action items in onCreate and matched in
	 * mBookmarkActionItemClick to pick the branch.
	 */
	private static final int ID_VIEW = 1;
	private static final int ID_VIEW_INFO = 2;
	private static final int ID_DELETE = 3;
	private static final int ID_DELETE_ALL = 4;
	/**
	 * Extra keys that viewBookmarkFile writes into the activity's intent, which is returned as the
	 * result data.
	 */
	public static final String OPEN_PATH = "open_path";
	public static final String OPEN_PAGE = "open_page";
	public static final String OPEN_INFO_DIRECTION = "open_info_direction";
	public static final String OPEN_INFO_COLOR_REVERSAL = "open_info_reversal";
	public static final String OPEN_INFO_ROTATION = "open_info_rotation";
	public static final String OPEN_INFO_SCREENFIT = "open_info_screenfit";
	public static final String OPEN_INFO_SPLIT = "open_info_split";

	private BookmarkAdapter mBookmarkAdapter;
	private int mVibratorDuration = 0;
	private SettingsValues mSettingsValues;
	private SharedPreferences mPrefs;

	private AudioManager audioManager = null;
	/**
	 * Passed as the volume to AudioManager.playSoundEffect; a negative value lets the platform
	 * choose the effect volume.
	 */
	private final float FX_VOLUME = -1.0f;
	private BookmarkManager mbookmarkMgr;
	private Vibrator mVibrator = null;
	/**
	 * Set in onCreate only when thumbnail bytes arrived, and cleared in onActivityCreated so the
	 * add dialog is posted only once for this instance.
	 */
	private boolean mIsAddMode= false;
	private byte[] mBookmarkImageBytes = null;
	private FileManager mFileManager;
	private PathInfo mPathInfo;
	private AlertDialog mAddDialog;
	/**
	 * Row of the last tapped list item, defaulting to 0; every quick action and the missing-file
	 * deletion in viewBookmarkFile act on this index.
	 */
	private int mSelectedRow=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is inflated.
		if(container == null) return null;
		return inflater.inflate(R.layout.tab_frag_bookmark_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mBookmarkView = getView().findViewById(R.id.bookmarkview);

		mBookmarkListView = (ListView) getView().findViewById(R.id.bookmark_listview);
		// Fills the list before the click listeners are attached.
		reloadBookmarkList();

		mBookmarkListView.setOnItemClickListener(mBookmarkListClick);
		// mBookmarkQuickAction already exists here because the fragment lifecycle runs onCreate
		// before onActivityCreated.
		mBookmarkQuickAction.setOnDismissListener(mBookmarkQuickActionDismiss);
		mBookmarkQuickAction.setOnActionItemClickListener(mBookmarkActionItemClick);

		// The flag is cleared before posting, so a repeated call on the same instance does not
		// open a second add dialog.
		if(mIsAddMode) {
			mIsAddMode = false;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.bookmark_add_popup, null);

					ImageView thumbnailView = (ImageView) view.findViewById(R.id.thumb_image);
					ImageView addImageView = (ImageView) view.findViewById(R.id.add_image);
					Button okButton = (Button) view.findViewById(R.id.button_ok);
					Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
					okButton.setText(getActivity().getResources().getString(R.string.crop_save_text));
					// The OK button, the thumbnail and the add icon all share mAddBookmarkClick,
					// so tapping any of them saves the bookmark.
					okButton.setOnClickListener(mAddBookmarkClick);
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mAddDialog.dismiss();
							// Cancelling the add closes the whole activity instead of leaving the
							// user on the list.
							getActivity().finish();
						}
					});

					TextView infoName = (TextView) view.findViewById(R.id.bookmark_info_name);
					TextView infoPath = (TextView) view.findViewById(R.id.bookmark_info_path);
					ProgressBar infoPageProgress = (ProgressBar) view.findViewById(R.id.page_progressbar);
					TextView infoPageText = (TextView) view.findViewById(R.id.bookmark_info_page);

					thumbnailView.setOnClickListener(mAddBookmarkClick);
					addImageView.setOnClickListener(mAddBookmarkClick);

					FileManager.CurrFileInfo info = mFileManager.getCurrentFileInfo();
					// The bytes are non-null here because add mode is only entered when the intent
					// supplied them.
					Bitmap bmp = BitmapFactory.decodeByteArray(mBookmarkImageBytes, 0, mBookmarkImageBytes.length);
					infoName.setText(info.mCurrFilename);
					infoPath.setText(info.mCurrFullPath);
					thumbnailView.setImageBitmap(bmp);
					infoPageProgress.setMax(info.mTotalPage);
					infoPageProgress.setProgress(info.mCurrPage);
					// For example, page 5 of a 120-page file shows " (5/120)" beside the bar,
					// whose max is 120 and progress is 5.
					infoPageText.setText(" (" + info.mCurrPage + "/" + info.mTotalPage + ")");

					builder.setView(view);
					mAddDialog = builder.create();
					// Not cancelable, so back or an outside tap does not close it; only a save or
					// Cancel does.
					mAddDialog.setCancelable(false);
					mAddDialog.show();
				}
			};
			// Posting to the view defers showing the dialog until the view's message queue runs
			// the runnable, after this lifecycle call has returned.
			mBookmarkView.post(runnable);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing bitmap extra leaves the bytes null, so the fragment opens in plain list mode.
		mBookmarkImageBytes = getActivity().getIntent().getExtras().getByteArray(SCVData.INTENT_BITMAP);
		mPathInfo = (PathInfo) getActivity().getIntent().getExtras().get(SCVData.INTENT_PATH_INFO);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mSettingsValues = new SettingsValues(mPrefs, getActivity());
		mBookmarkAdapter = new BookmarkAdapter(getActivity());

		mbookmarkMgr = BookmarkManager.getInstance();
		mFileManager = FileManager.getInstance();
		mVibratorDuration = getResources().getInteger(R.integer.duratioin_vibrator);
		// The manager is given the context, preferences and path info here, before
		// onActivityCreated reads the bookmark list.
		BookmarkManager.init(getActivity(), mPrefs, mPathInfo);

		ActionItem viewItem = new ActionItem(ID_VIEW, getResources().getString(R.string.dialog_menu_play_file), getResources().getDrawable(R.drawable.ai_view));
		ActionItem infoItem = new ActionItem(ID_VIEW_INFO, getResources().getString(R.string.common_file_infomation), getResources().getDrawable(R.drawable.ai_info));
		ActionItem deleteItem = new ActionItem(ID_DELETE, getResources().getString(R.string.dialog_menu_remove_file), getResources().getDrawable(R.drawable.ai_delete));
		ActionItem deleteAllItem = new ActionItem(ID_DELETE_ALL, getResources().getString(R.string.common_menu_deleteall), getResources().getDrawable(R.drawable.ai_delete_all));
		mBookmarkQuickAction = new QuickAction(getActivity());
		mBookmarkQuickAction.addActionItem(viewItem);
		mBookmarkQuickAction.addActionItem(infoItem);
		mBookmarkQuickAction.addActionItem(deleteItem);
		mBookmarkQuickAction.addActionItem(deleteAllItem);

		// Add mode depends only on thumbnail bytes being present; the file details come later from
		// FileManager's current file info.
		if (mBookmarkImageBytes != null) {
			mIsAddMode = true;
		}
	}

	/**
	 * Refreshes the slot counter and the adapter from the manager's current list; after any add or
	 * delete it is called to show the change.
	 */
	private void reloadBookmarkList() {
		ArrayList<BookmarkInfo> listItem = mbookmarkMgr.GetBookmarkList();
		int bookmarkSize = 0;
		if (listItem != null) {
			bookmarkSize = listItem.size();
		}
		TextView text = (TextView) getView().findViewById(R.id.bookmarkTitleText);
		// With 3 bookmarks the title reads the slot hint followed by "3/" and
		// SCVData.MAX_HISTORY_SIZE.
		text.setText(getResources().getString(R.string.hint_slot_size)+" "+bookmarkSize+"/"+SCVData.MAX_HISTORY_SIZE);
		// A null list still updates the counter to 0 but leaves the adapter and any rows it shows
		// untouched.
		if (null == listItem) {
			return;
		}

		mBookmarkAdapter.setListItems(listItem);
		mBookmarkListView.setAdapter(mBookmarkAdapter);
	}

	/**
	 * Builds a read-only details dialog for one bookmark; its Play button runs the same open path
	 * as the quick-action view item.
	 */
	private void showBookmarkInfo(BookmarkInfo myitem) {  
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView view = (ScrollView) inflater.inflate(R.layout.bookmark_info_popup, null);

		TextView infoDate = (TextView) view.findViewById(R.id.bookmark_infobox_date); 
		TextView infoPath = (TextView) view.findViewById(R.id.bookmark_infobox_path); 
		ProgressBar infoPageProgress = (ProgressBar) view.findViewById(R.id.bookmark_infobox_page_progressbar); 
		TextView infoPageText = (TextView) view.findViewById(R.id.bookmark_infobox_info_page); 
		TextView infoDirection = (TextView) view.findViewById(R.id.bookmark_infobox1); 
		TextView infoRotation = (TextView) view.findViewById(R.id.bookmark_infobox2);
		TextView infoScaleMode = (TextView) view.findViewById(R.id.bookmark_infobox3);
		TextView infoSplit = (TextView) view.findViewById(R.id.bookmark_infobox4);
		TextView infoColorReversal = (TextView) view.findViewById(R.id.bookmark_infobox5);
		
		infoPath.setText(myitem.getCurrFullPath()); 
		infoDate.setText(myitem.getAccess_time()); 
		infoPageProgress.setMax(myitem.getTotalPage()); 
		infoPageProgress.setProgress(myitem.getCurrPage()); 
		infoPageText.setText(" (" + myitem.getCurrPage() + "/" + myitem.getTotalPage() + ")");
		// Each stored setting is passed with a matching values array and labels array so the
		// dialog can show a readable label rather than the raw setting.
		infoDirection.setText(" : " + CommonUtils.getPrefEntryValue(getActivity(), R.array.entryvalues_list_reading_direction, R.array.entries_list_reading_direction, myitem.getDirection()));
		infoRotation.setText(" : " + CommonUtils.getPrefEntryValue(getActivity(), R.array.entryvalues_list_rotate_mode, R.array.entries_list_rotate_mode, myitem.getRotation())); 
		infoScaleMode.setText(" : " + CommonUtils.getPrefEntryValue(getActivity(), R.array.entryvalues_list_scale_mode, R.array.entries_list_scale_mode, myitem.getScaleMode()));
		infoSplit.setText(" : " + CommonUtils.getPrefEntryValue(getActivity(), R.array.entryvalues_list_split_page, R.array.entries_list_split_page, myitem.getSplit()));
		String disable = getResources().getString(R.string.setting_item_enable_buttons_none);
		// Color reversal is a boolean and is shown as either the "use" or the "none" string.
		infoColorReversal.setText(" : " + (myitem.isColorReversal()? getResources().getString(R.string.setting_item_enable_buttons_use) : disable));
		
		new AlertDialog.Builder(getActivity())
		.setTitle(myitem.getCurrFilename()) 
		.setView(view)
		.setPositiveButton(getResources().getString(R.string.dialog_menu_play_file), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// On success the activity finishes so the caller gets the result set in
				// viewBookmarkFile; on failure the list is reloaded because the missing entry was
				// just deleted.
				if(viewBookmarkFile(myitem)) {
					getActivity().finish();
				} else {
					reloadBookmarkList();
				}
			}
		})
		.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		})
		.create()
		.show();
	}

	/**
	 * Returns true after putting the bookmark's open settings in the result intent; returns false
	 * after deleting the entry when its file no longer exists.
	 */
	private boolean viewBookmarkFile(BookmarkInfo item) {
		// Directory and file name are joined as they are, with no separator added between them.
		String path = item.getCurrFullPath()+item.getCurrFilename();
		try {
			FileEx detectFile = new FileEx(path, false);
			if(!detectFile.exists()) { 
				Toast.makeText(getActivity(), getString(R.string.toast_error_not_exist_file), Toast.LENGTH_SHORT).show(); 
				if (mbookmarkMgr != null) {
					// Deletes by mSelectedRow, not by item, so this relies on the caller having
					// reached here from a tap on this item's row.
					mbookmarkMgr.deleteItem(mSelectedRow); 
				}
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The activity's own intent is reused as the result data, so any extras it came with
		// travel back with the new ones.
		Intent intent = getActivity().getIntent();
		intent.putExtra(BookmarkFragment.OPEN_PATH, path);
		intent.putExtra(BookmarkFragment.OPEN_PAGE, item.getCurrPage());
		intent.putExtra(BookmarkFragment.OPEN_INFO_DIRECTION, item.getDirection());
		intent.putExtra(BookmarkFragment.OPEN_INFO_COLOR_REVERSAL, item.isColorReversal());
		intent.putExtra(BookmarkFragment.OPEN_INFO_ROTATION, item.getRotation());
		intent.putExtra(BookmarkFragment.OPEN_INFO_SCREENFIT, item.getScaleMode());
		intent.putExtra(BookmarkFragment.OPEN_INFO_SPLIT, item.getSplit());
		// result code telling the caller to open the bookmarked file
		getActivity().setResult(SCVData.FILEVIEW_MSG_BOOKMARK, intent);
		
		return true;
	}

	/**
	 * Stores the tapped row for the quick actions, shows the popup anchored on that row, and
	 * highlights the row's "more" icon until the popup closes.
	 */
	private AdapterView.OnItemClickListener mBookmarkListClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MLog.i(TAG,"mBookmarkListView onItemClick");
			mSelectedRow = position;
			mBookmarkQuickAction.show(view);

			mMoreIv = (ImageView)view.findViewById(R.id.i_more);
			if(mMoreIv != null) {
				mMoreIv.setImageResource(R.drawable.ic_list_more_selected);
			}
		}
	};

	/**
	 * Gives touch feedback: system services are fetched once and cached, sound plays only if
	 * enabled and the audio service exists, and vibration runs for the configured duration if
	 * enabled.
	 */
	public void runEffect() {
		if(mVibrator == null) {
			mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		}
		if(audioManager == null) {
			audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		}
		if (mSettingsValues.mUseSound && audioManager != null) {
			audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, FX_VOLUME);
		}
		if (mSettingsValues.mUseVibrator) {
			mVibrator.vibrate(mVibratorDuration);
		}
	}

	/**
	 * Saves the current file info with the thumbnail through BookmarkManager; a false result means
	 * there was no room and shows the overflow toast.
	 */
	private View.OnClickListener mAddBookmarkClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getActivity().getApplicationContext();
			// With no thumbnail bytes the click does nothing and the dialog stays open.
			if (context != null && mBookmarkImageBytes != null) {
				runEffect();
				FileManager.CurrFileInfo info = mFileManager.getCurrentFileInfo();

				if (mbookmarkMgr != null) {
					if (!mbookmarkMgr.setBookmarkInformation(context, info, mBookmarkImageBytes)) {
						Toast.makeText(getActivity(), getString(R.string.toast_err_space_overflow), Toast.LENGTH_SHORT).show();
					}
				}
				// The dialog is closed and the list reloaded whether or not the save succeeded.
				mIsAddMode =false;
				mAddDialog.dismiss();
				reloadBookmarkList();
			}
		}
	};

	/**
	 * Restores the "more" icon that mBookmarkListClick highlighted, whichever way the popup was
	 * closed.
	 */
	private PopupWindow.OnDismissListener mBookmarkQuickActionDismiss = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			if(mMoreIv!= null ) {
				mMoreIv.setImageResource(R.drawable.ic_list_more);
			}
		}
	};

	private QuickAction.OnActionItemClickListener mBookmarkActionItemClick = new QuickAction.OnActionItemClickListener() {
		public void onItemClick(QuickAction source, int pos, int actionId) {
			if (actionId == ID_VIEW) {
				// The adapter's item at mSelectedRow is the row the popup was opened from.
				BookmarkInfo myitem = (BookmarkInfo) mBookmarkAdapter.getItem(mSelectedRow);
				if(viewBookmarkFile(myitem)) {
					getActivity().finish();
				} else {
					reloadBookmarkList();
				}
			} else if (actionId == ID_DELETE) {
				if (mbookmarkMgr != null) {
					// The completion toast is shown before the item is actually deleted.
					Toast.makeText(getActivity(),getString(R.string.toast_complete_msg),Toast.LENGTH_SHORT).show();
					mbookmarkMgr.deleteItem(mSelectedRow); 
					reloadBookmarkList();
				}
			} else if (actionId == ID_DELETE_ALL) {
				removeAllDialog();
			} else if (actionId == ID_VIEW_INFO) {
				BookmarkInfo myitem = (BookmarkInfo) mBookmarkAdapter.getItem(mSelectedRow);
				showBookmarkInfo(myitem);
			}
		}
	};

	/**
	 * Asks for confirmation before clearing every bookmark; the negative button does nothing and
	 * the dialog simply closes.
	 */
	private void removeAllDialog() {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.common_menu_deleteall)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(R.string.msg_confirm_delete)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				removeAllBookmark();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.create()
		.show();
	}

	/**
	 * Clears all entries through the manager and reloads, which brings the slot counter back to 0
	 * if the manager then returns an empty list.
	 */
	private void removeAllBookmark() {
		if (mbookmarkMgr != null) {
			Toast.makeText(getActivity(), getString(R.string.toast_complete_msg), Toast.LENGTH_SHORT).show();
			mbookmarkMgr.deleteAllItem();
			reloadBookmarkList();
		}
	}

}
