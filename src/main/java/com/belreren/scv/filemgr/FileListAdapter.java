/*
 * Binds FileListItem entries to file_list_item rows and marks one of them: the row whose text
 * equals mHighlightFile is drawn bold on the highlight colour. getPosition finds a row by the same
 * text match, so lookups and highlighting agree.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreren.scv.R;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	private Context mContext;
	private List<FileListItem> mItems = new ArrayList<FileListItem>();
	private String mHighlightFile = null;

	public FileListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The caller's list is kept, not copied.
	 */
	public void setListItems(List<FileListItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	// 현재 보고 있는 파일을 강조한다. (null 이면 강조 없음)
	public void setHighlightFile(String name) {
		mHighlightFile = name;
		notifyDataSetChanged();
	}

	/**
	 * Linear search by display text; returns the first match or -1.
	 */
	public int getPosition(String name) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getText().equals(name))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mItems.size();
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
			view = LayoutInflater.from(mContext).inflate(R.layout.file_list_item, parent, false);
		}
		FileListItem item = mItems.get(position);
		// equals against a null mHighlightFile is false, so null highlights nothing.
		boolean highlight = item.getText().equals(mHighlightFile);

		((ImageView) view.findViewById(R.id.file_icon)).setImageDrawable(item.getIcon());
		TextView name = (TextView) view.findViewById(R.id.file_name);
		name.setText(item.getText());
		// Typeface and background are set on both branches so a recycled row does not keep a
		// previous row's highlight.
		name.setTypeface(null, highlight ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) view.findViewById(R.id.file_desc)).setText(item.getDesc());
		view.setBackgroundColor(highlight ? mContext.getResources().getColor(R.color.file_list_highlight) : Color.TRANSPARENT);
		return view;
	}
}
