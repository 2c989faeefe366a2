/*
 * Holds one QuickAction menu entry, an action id, a title and an icon, all set in the constructor
 * and only read afterwards.
 */
package com.belreren.scv.filemgr;

import android.graphics.drawable.Drawable;

// QuickAction 의 메뉴 항목
public class ActionItem {
	private int mActionId;
	private String mTitle;
	private Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
