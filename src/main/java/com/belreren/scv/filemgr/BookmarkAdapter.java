/*
 * Binds BookmarkInfo entries to bookmark_list_item rows; setListItems swaps in the whole list and
 * triggers a redraw.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belreren.scv.R;

import java.util.ArrayList;
import java.util.List;

// 책갈피 목록 (썸네일, 파일명, 경로, 페이지, 저장 시각)
public class BookmarkAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty list so getCount works before setListItems; later the caller's list is
	 * kept, not copied.
	 */
	private List<BookmarkInfo> mItems = new ArrayList<BookmarkInfo>();

	public BookmarkAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<BookmarkInfo> items) {
		mItems = items;
		notifyDataSetChanged();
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
		// Ids are positions, so they change whenever the list does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.bookmark_list_item, parent, false);
		}
		// The page line reads like " (12/200)  " followed by the saved time string.
		BookmarkInfo item = mItems.get(position);
		// The stored PNG bytes are decoded into a new Bitmap on every bind, recycled rows
		// included.
		byte[] thumb = item.getThumbnail();

		((ImageView) view.findViewById(R.id.bookmark_thumb)).setImageBitmap(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
		((TextView) view.findViewById(R.id.bookmark_name)).setText(item.getCurrFilename());
		((TextView) view.findViewById(R.id.bookmark_path)).setText(item.getCurrFullPath());
		((TextView) view.findViewById(R.id.bookmark_page)).setText(" (" + item.getCurrPage() + "/" + item.getTotalPage() + ")  " + item.getAccess_time());
		return view;
	}
}
