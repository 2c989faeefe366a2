/*
 * Builds a popup menu of text rows stacked in a vertical LinearLayout inside a focusable
 * PopupWindow with a black background. Each addActionItem call appends the item and a matching
 * row, capturing the item's list index and action id in that row's click handler. A tap on a row
 * passes both values to the listener from setOnActionItemClickListener, if one is set, and then
 * dismisses the window. show places the popup below the given anchor, aligned to its end edge.
 */
package com.belreren.scv.filemgr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 목록의 항목 옆에 띄우는 메뉴 팝업
 * - 항목을 누르면 OnActionItemClickListener 를 부르고 닫힌다.
 */
public class QuickAction {
	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);
		// The final true makes the window focusable, so it takes input and the back key closes it.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that the outside-touch flag below dismisses the popup
		// when the user taps outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		// The position is read before the add, so the first item gets 0 and pos always equals the
		// row's index in mTrack.
		final int pos = mItems.size();
		final int actionId = item.getActionId();
		mItems.add(item);

		// 12 dp in pixels: on a density 2.0 screen this is 24 px, which gives 48 px of padding on
		// the right.
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		TextView row = new TextView(mContext);
		row.setText(item.getTitle());
		row.setTextColor(Color.WHITE);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding * 2, padding);
		row.setCompoundDrawablePadding(padding);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is looked up at click time, so one set after the items were added
				// is still called.
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	// anchor(목록의 항목) 아래 오른쪽에 띄운다. 아래 공간이 없으면 위에 뜬다.
	public void show(View anchor) {
		mWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
	}
}
