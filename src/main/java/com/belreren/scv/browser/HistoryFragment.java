/*
 * Lists recent files from FileManager's history in a ListView and offers a quick-action popup for
 * each row. refreshHistoryList rebuilds the rows from GetRecentFileList(true), skips entries whose
 * file no longer exists, and records in mHistoryIndex the history index behind each shown row.
 * Tapping a row stores its position in mSelectedRow and opens the popup. The chosen action then
 * opens the entry by handing its path and page back to the calling activity, deletes it, or asks
 * before clearing all history. Every delete goes back through refreshHistoryList, so the rows and
 * the indexes stay aligned.
 */
package com.belreren.scv.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.filemgr.ActionItem;
import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileListItem;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.filemgr.HistoryAdapter;
import com.belreren.scv.filemgr.HistoryInfo;
import com.belreren.scv.filemgr.QuickAction;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HistoryFragment extends Fragment {
	private static final String TAG = HistoryFragment.class.getSimpleName();

	/**
	 * The tapped row's more-icon, highlighted while the popup is open and restored when it is
	 * dismissed.
	 */
	private ImageView mMoreIv = null;
	/**
	 * Position of the last tapped row, used both as an adapter position and as an index into
	 * mHistoryIndex.
	 */
	private int mSelectedRow = 0;
	/**
	 * mHistoryIndex.get(row) is the history-list index of the entry shown at that row. Rows and
	 * history indexes differ once any missing file has been skipped.
	 */
	private List<Integer> mHistoryIndex = new ArrayList<Integer>();

	private ListView mHistoryListView;
	private HistoryAdapter mHistoryAdapter;
	private FileManager mFileManager;
	private QuickAction mHistoryQuickAction;
	private QuickAction mBookmarkQuickAction;

	/**
	 * Action ids that mHistoryActionItemClick receives as actionId.
	 */
	private static final int ID_VIEW = 1;
	private static final int ID_VIEW_INFO = 2;
	private static final int ID_DELETE = 3;
	private static final int ID_DELETE_ALL = 4;

	/**
	 * Extra keys under which the chosen entry's path and current page are handed back to the
	 * calling activity.
	 */
	public static final String OPEN_PATH = "open_path";
	public static final String OPEN_PAGE = "open_page";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container, the fragment creates no view.
		if (container == null) {
			return null;
		}
		return inflater
				.inflate(R.layout.tab_frag_history_layout, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFileManager = FileManager.getInstance();
		mHistoryAdapter = new HistoryAdapter(getActivity());

		ActionItem viewItem = new ActionItem(ID_VIEW, getResources()
				.getString(R.string.dialog_menu_play_file), getResources()
				.getDrawable(R.drawable.ai_view));
		ActionItem infoItem = new ActionItem(ID_VIEW_INFO, getResources()
				.getString(R.string.common_file_infomation), getResources()
				.getDrawable(R.drawable.ai_info));
		ActionItem delItem = new ActionItem(ID_DELETE, getResources()
				.getString(R.string.dialog_menu_remove_file), getResources()
				.getDrawable(R.drawable.ai_delete));
		ActionItem delAllItem = new ActionItem(ID_DELETE_ALL, getResources()
				.getString(R.string.common_menu_deleteall), getResources()
				.getDrawable(R.drawable.ai_delete_all));

		// The history popup offers view, delete and delete-all, in that order.
		mHistoryQuickAction = new QuickAction(getActivity());
		mHistoryQuickAction.addActionItem(viewItem);
		mHistoryQuickAction.addActionItem(delItem);
		mHistoryQuickAction.addActionItem(delAllItem);

		mBookmarkQuickAction = new QuickAction(getActivity());
		mBookmarkQuickAction.addActionItem(viewItem);
		mBookmarkQuickAction.addActionItem(infoItem);
		mBookmarkQuickAction.addActionItem(delItem);
		mBookmarkQuickAction.addActionItem(delAllItem);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is looked up before refreshHistoryList runs, because that method sets the
		// adapter on it and also reads the size label through getView(). So this step has to wait
		// until the view exists.
		mHistoryListView = (ListView) getView().findViewById(
				R.id.history_listview);
		refreshHistoryList();
		mHistoryListView.setOnItemClickListener(mHistoryListClick);
		mHistoryQuickAction.setOnDismissListener(mHistoryQuickActionDismiss);
		mHistoryQuickAction.setOnActionItemClickListener(mHistoryActionItemClick);
	}

	private AdapterView.OnItemClickListener mHistoryListClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MLog.i(TAG, "mHistoryListView onItemClick");

			// The position is kept because the popup's callback receives only the action, not the
			// row.
			mSelectedRow = position;
			mHistoryQuickAction.show(view);
			mMoreIv = (ImageView) view.findViewById(R.id.i_more);
			if (mMoreIv != null) {
				mMoreIv.setImageResource(R.drawable.ic_list_more_selected);
			}
		}
	};

	private QuickAction.OnActionItemClickListener mHistoryActionItemClick = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			FileListItem historyItem = null;
			String fullPath = null;
			if (actionId == ID_VIEW) {
				historyItem = (FileListItem) mHistoryAdapter.getItem(mSelectedRow);
				fullPath = historyItem.getFullPath();
				FileEx openFile = null;
				try {
					openFile = new FileEx(fullPath, false);
					// A file that has disappeared is reported, and its history entry is removed by
					// its history index rather than its row. The list is then rebuilt and nothing
					// is opened.
					if (!openFile.exists()) {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.toast_error_not_exist_file),
								Toast.LENGTH_SHORT);
						toast.show();
						if (mFileManager != null) {
							mFileManager.DeleteRecentFileList(mHistoryIndex.get(mSelectedRow));
							refreshHistoryList();
						}
						return;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				int type = historyItem.getType();
				// 2 = folder, 3 = archive
				if (type == 2 || type == 3) {
					// The activity's own launch intent is reused as the result. Under result code
					// FILEVIEW_MSG_HISTORY the caller gets OPEN_PATH and OPEN_PAGE, and then this
					// activity closes.
					Intent intent = getActivity().getIntent();
					intent.putExtra(OPEN_PATH, fullPath);
					intent.putExtra(OPEN_PAGE, historyItem.getCurrPage());
					getActivity().setResult(SCVData.FILEVIEW_MSG_HISTORY, intent);
					getActivity().finish();
				}
			} else if (actionId == ID_DELETE) {
				if (mFileManager != null) {
					Toast toast = Toast.makeText(getActivity(),
							getString(R.string.toast_complete_msg),
							Toast.LENGTH_SHORT);
					toast.show();
					// Example: with four history entries where entry 1's file is gone, the shown
					// rows 0, 1, 2 map to entries 0, 2, 3, so deleting row 1 removes history entry
					// 2.
					mFileManager.DeleteRecentFileList(mHistoryIndex.get(mSelectedRow));
					refreshHistoryList();
				}
			} else if (actionId == ID_DELETE_ALL) {
				// Delete-all is confirmed through a dialog before anything is removed.
				removeAllDialog();
			}
		}
	};

	private PopupWindow.OnDismissListener mHistoryQuickActionDismiss = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// mMoreIv stays null if the tapped row had no i_more view, so there is nothing to
			// restore.
			if (mMoreIv != null) {
				mMoreIv.setImageResource(R.drawable.ic_list_more);
			}
		}
	};

	private void refreshHistoryList() {
		Vector<HistoryInfo> historyList = mFileManager
				.GetRecentFileList(true);
		List<FileListItem> list = null;
		int size = 0;

		TextView titleSizeText = (TextView) getView().findViewById(
				R.id.history_title_size);
		int slot_size = 0;
		// The indexes are cleared and rebuilt together with the rows, so mHistoryIndex.get(row)
		// stays valid after every refresh.
		mHistoryIndex.clear();
		// With no history, an empty list still goes to the adapter and the label shows 0.
		if (historyList == null) {
			list = new ArrayList<FileListItem>(1);
		} else {
			size = historyList.size();
			Drawable iconZip = getResources().getDrawable(R.drawable.zip);
			Drawable iconRar = getResources().getDrawable(R.drawable.rar);
			Drawable iconSevenZ = getResources().getDrawable(R.drawable.sevenz);
			Drawable iconFolder = getResources().getDrawable(R.drawable.folder);
			if (size > 0) {
				list = new ArrayList<FileListItem>(size);
				for (int i = 0; i < size; i++) {
					HistoryInfo info = historyList.get(i);
					String title = info.getFileName();
					String desc = info.getFullPath();
					// The file that is checked and stored is the entry's path joined directly with
					// its name, while desc holds the path alone.
					String path = info.getFullPath() + info.getFileName();
					FileEx file;
					try {
						file = new FileEx(path, false);
					} catch (IOException e) {
						e.printStackTrace();
						file = null;
					}
					// Entries whose file is gone are left out of the rows and out of
					// mHistoryIndex, but they stay in the history itself.
					if (!file.exists())
						continue;
					// The index is added only for kept entries, so its n-th value belongs to the
					// n-th row.
					mHistoryIndex.add(i);
					// The file name picks the icon and the type. Zip, rar and 7z names get type 3,
					// each with its own icon, and any other name is shown as a folder with type 2.
					if (CommonUtils.isZipFile(title)) {
						list.add(new FileListItem(iconZip, title, desc, path,
								3, info.getCurrPage(),
								info.getTotalPage(), 0L));
						slot_size++;
					} else if (CommonUtils.isRarFile(title)) {
						list.add(new FileListItem(iconRar, title, desc, path,
								3, info.getCurrPage(),
								info.getTotalPage(), 0L));
						slot_size++;
					} else if (CommonUtils.isSevenZFile(title)) {
						list.add(new FileListItem(iconSevenZ, title, desc, path,
								3, info.getCurrPage(),
								info.getTotalPage(), 0L));
						slot_size++;
					} else {
						list.add(new FileListItem(iconFolder, title, desc, path,
								2, info.getCurrPage(),
								info.getTotalPage(), 0L));
						slot_size++;
					}
				}
			}
		}
		// The label reads the hint text, then the kept-row count, a slash and
		// SCVData.MAX_HISTORY_SIZE; with three kept rows the count part is 3.
		titleSizeText.setText(getResources().getString(
				R.string.hint_slot_size)
				+ " " + slot_size + "/" + SCVData.MAX_HISTORY_SIZE);
		mHistoryAdapter.setListItems(list);
		// The adapter is set again so the ListView redraws from the new items.
		mHistoryListView.setAdapter(mHistoryAdapter);
	}

	private void removeAllDialog() {
		AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.common_menu_deleteall)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.msg_confirm_delete).setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							// Only OK clears the history; Cancel, or backing out of the cancelable
							// dialog, just dismisses it.
							public void onClick(DialogInterface dialog, int whichButton) {
								removeAllHistory();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}

						}).create();
		alert.show();
	}

	private void removeAllHistory() {
		if (mFileManager != null) {
			Toast toast = Toast.makeText(getActivity(),
					getString(R.string.toast_complete_msg), Toast.LENGTH_SHORT);
			toast.show();
			// Removes every entry, then refreshes, so the list empties and the label shows 0.
			mFileManager.deleteAllHistory();
			refreshHistoryList();
		}
	}

}
