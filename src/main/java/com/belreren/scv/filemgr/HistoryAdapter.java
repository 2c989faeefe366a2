/*
 * Binds FileListItem entries to history_list_item rows, showing the description field as the path
 * line and the page pair as " (3/120)". The list is null until setListItems is first called.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreren.scv.R;

import java.util.List;

// 최근 읽어본 파일 목록 (항목은 FileListItem)
public class HistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<FileListItem> mItems = null;

	public HistoryAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<FileListItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The null check lets the list view ask for a count before any items arrive; getItem and
		// getView are only asked for positions below it.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.history_list_item, parent, false);
		}
		FileListItem item = mItems.get(position);

		((ImageView) view.findViewById(R.id.history_icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.history_name)).setText(item.getText());
		((TextView) view.findViewById(R.id.history_path)).setText(item.getDesc());
		((TextView) view.findViewById(R.id.history_page)).setText(" (" + item.getCurrPage() + "/" + item.getTotalPage() + ")");
		return view;
	}
}
