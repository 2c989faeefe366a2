/*
 * Runs the reading screen of a paged image viewer. A book, which may be a zip archive, is opened
 * through FileManager on a background thread, and each page is decoded into a bitmap with a
 * power-of-two sample size. A page can be cut in half, or two pages can be drawn side by side,
 * before the result goes to SCViewManager for display. Side touch buttons, hardware keys, touch
 * areas, the drawer and the options menu all feed processKeyEvent, and page moves pass through
 * SCHandler.buildBitmapImage, whose delayed pending message drops new builds until it fires.
 * Settings live in the default SharedPreferences; every dialog writes them and then calls
 * loadSettingsValues followed by invalidateScreen. The page counters, mPageType and the bitmap
 * fields are written both by the loading thread and by the main thread, and several methods
 * synchronize on the activity.
 */
package com.belreren.scv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belreren.crop.CropImage;
import com.belreren.scv.browser.FileViewPagerFragmentActivity;
import com.belreren.scv.filemgr.FileEx;
import com.belreren.scv.filemgr.FileManager;
import com.belreren.scv.filemgr.HistoryInfo;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;
import com.belreren.scv.util.PathInfo;
import com.belreren.scv.util.ScaleInfo;
import com.belreren.scv.view.SCViewManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import net.lingala.zip4j.exception.ZipException;

/**
 * The activity also receives drawer item clicks, because PlanetAdapter calls back through its
 * OnItemClickListener into onClick(View, int).
 */
public class SCVActivity extends Activity implements PlanetAdapter.OnItemClickListener {
	/**
	 * Divisor in getPixelByDIP, so dip values are scaled relative to a density of 1.5; on a
	 * density 3.0 screen, 10 dip becomes 20 px.
	 */
	private static final float DEFAULT_HDPI_DENSITY_SCALE = 1.5f;

	/**
	 * Values held by mPageType. ONEPAGE and MERGEPAGE show mComicBitmap whole; SPLIT_LEFT and
	 * SPLIT_RIGHT show one half copied into mSplitBitmap. makePageWithBitmapImage resets any
	 * requested type to ONEPAGE when no split or merge option applies, so passing a SPLIT value
	 * outside split mode is harmless.
	 */
	public static final int READING_MERGEPAGE = 3;
	public static final int READING_SPLIT_RIGHT = 2;

	public static final int READING_SPLIT_LEFT = 1;
	public static final int READING_ONEPAGE = 0;

	/**
	 * Value of the preview-prebuilt setting, captured just before the settings screen opens.
	 * onActivityResult compares it with the value read afterwards to decide whether previews must
	 * be built or removed. Being static, it is shared by every instance of the activity.
	 */
	private static boolean mUsePreviewTemp = false;

	/**
	 * Root of external storage; the starting folder for the file browser when there is no
	 * recent-file history.
	 */
	private static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	private PathInfo mPathInfo;
	private SCViewManager mViewMgr = null;


	/**
	 * mComicBitmap may point at mFailBitmap after a failed decode, which is why clearComicBitmap
	 * refuses to recycle that one.
	 */
	private Bitmap mComicBitmap = null; // 이미지 원본
	private Bitmap mCurrBitmap = null; // 현재 표시 중인 이미지
	private Bitmap mSplitBitmap = null; // mComicBitmap 분할 이미지
	private Bitmap mMergeBitmap1 = null; // mComicBitmap 합본1 이미지
	private Bitmap mMergeBitmap2 = null; // mComicBitmap 합본2 이미지

	/**
	 * Placeholder page built once by makeFailBitmap in onCreate and reused for every failed
	 * decode; it is recycled only by clearAllMemory.
	 */
	private Bitmap mFailBitmap = null;

	// 이미지 표시 상태
	private int mPageType = READING_ONEPAGE; // 0:페이지 1:왼쪽분할 2:오른쪽분할 3:페이지병합

	/**
	 * Fetched lazily in runEffect; the duration is read from an integer resource in onCreate.
	 */
	private Vibrator mVibrator = null;
	private int mVibratorDuration = 0;
	private AudioManager audioManager = null;

	/**
	 * AudioManager.playSoundEffect treats a negative volume as the default sound effect volume.
	 */
	private final float FX_VOLUME = -1.0f;

	private ProgressBar mLoadingCircle;
	private SettingsValues mSettingsValues;

	/**
	 * Six edge buttons: even indexes form the left column and use mLeftButtonTouched, odd indexes
	 * form the right column and use mRightButtonTouched.
	 */
	private ImageButton mScreenButton[] = { null, null, null, null, null, null };
	/**
	 * Set on ACTION_DOWN and updated on ACTION_MOVE so that ACTION_UP fires the button action only
	 * while the finger is still over the button.
	 */
	private boolean mbIsAreaLeftButton = false;
	private boolean isAreaRightButton = false;

	/**
	 * mCurrPage is 1-based; 0 means no page has been chosen yet, which openManBookContinue treats
	 * as the intro case. mMaxPage stays 0 until a book is opened, and buildBitmapImage2 does
	 * nothing while it is 0.
	 */
	private int mCurrPage = 0; // 현재 페이지
	private int mMaxPage = 0; // 전체 페이지 개수

	/**
	 * Updated from the newest history entry in onCreate; used as the browser's starting folder
	 * when FileManager has no current folder.
	 */
	private String mLastDir = PATH_SDCARD;
	private Toast mToast = null;

	private SharedPreferences mPrefs;

	/**
	 * Two-press exit flag: the first back press sets it and schedules MSG_REVERT_EXIT_STATE 1500
	 * ms later to clear it.
	 */
	private boolean mExitState = false;
	/**
	 * True once a book is open. It switches key handling, the menu contents and image loading on,
	 * and it decides whether the edge buttons turn pages or open the browser.
	 */
	private boolean mIsViewMode = false;

	/**
	 * Recent-file list from FileManager; entry 0 supplies the last folder, file and page that
	 * onCreate restores.
	 */
	private Vector<HistoryInfo> history = null;

	private final static String TAG = SCVActivity.class.getSimpleName();
	private FileManager mFileManager;

	/**
	 * The single loader thread. openManBookThreadStart, openPrevBook and openNextBook return early
	 * while it is alive, and onResume skips its redraw.
	 */
	Thread mThreadLoading = null;
	/**
	 * Target path and start page are stored in fields so that the loader thread's Runnable reads
	 * the values set just before it starts.
	 */
	private String manBookTarget;
	private int manBookInitPage = 0;
	/**
	 * Handler that carries every delayed or cross-thread action (toasts, loading results,
	 * debounced slider updates, the build throttle) back to the main looper.
	 */
	private SCHandler mHandler = new SCHandler(this);


	private final int BLANK_IMAGE_WIDTH = 560;
	private final int BLANK_IMAGE_HEIGHT = 800;
	/**
	 * Message codes handled in SCHandler.handleMessage.
	 */
	private static final int MSG_REVERT_EXIT_STATE = 0;
	private static final int MSG_LOADING_COMPLETE = 1;
	private static final int MSG_LOADING_FAIL = 2;
	private static final int MSG_SHOW_TOAST = 3;
	private static final int MSG_UPDATE_SCREEN_BRIGHTNESS = 4;
	private static final int MSG_UPDATE_IMAGE_BRIGHTNESS = 5;
	private static final int MSG_UPDATE_IMAGE_CONTRAST = 6;

	/**
	 * While a message with this code is queued, SCHandler.buildBitmapImage drops new page builds
	 * and runEffect gives no feedback; it is posted after each build with a delay of
	 * mBitmapBuildDuration.
	 */
	private static final int MSG_PENDING_BUILD_BITMAP = 10;
	private static final int MSG_UPDATE_CENTER_MARGIN_PREVIEW = 11;
	private static final int MSG_MAKE_MENU = 12;

	/**
	 * Upper bounds for the decode retry loops, which double inSampleSize after each failure. For
	 * page images, a start of 1 tries 1, 2, 4, 8 and 16: after 16 fails, 16 > 8 ends the loop. For
	 * previews, the loop can go up to 64.
	 */
	private static final int DEFAULT_SCALE_PREVIEW = 32;
	private static final int DEFAULT_SCALE_IMAGE = 8;


	// 병합 표시 중인 페이지 수 (1 또는 2)
	private int mMergePageCount = 1;

	/**
	 * Throttle window between page builds. loadSettingsValues resets it to BUILD_BITMAP_DURATION,
	 * replaces it with the transition speed when an effect is selected, and doubles it for the
	 * flip3d effect.
	 */
	private int mBitmapBuildDuration = SCVData.BUILD_BITMAP_DURATION;
	/**
	 * Always true, so makeMenu and onPrepareOptionsMenu always add the about entry in view mode.
	 */
	private final boolean useAboutMenu = true;
	private DrawerLayout mDrawerLayout;
	private RecyclerView mDrawerList;
	private RelativeLayout mHamburgerMenuLayout;
	/**
	 * Density cached by getPixelByDIP; -1 means it has not been read yet. Being static, it is
	 * shared by all instances.
	 */
	private static float displayDensity = -1;

	/**
	 * Right-column button handler. Every branch returns false, so the touch is never consumed here
	 * and the button's own touch handling still runs.
	 */
	private View.OnTouchListener mRightButtonTouched = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The "none" option turns the buttons off entirely, even though updateButton already
			// hides them in that case.
			if (mSettingsValues.mButtonEnableOption.equals("none"))
				return false;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mIsViewMode) {
						isAreaRightButton = true;
					}
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					if (mIsViewMode) {
						// The press stays armed only while the X coordinate, relative to the
						// button, is not negative, meaning the finger has not slid off the
						// button's left edge.
						isAreaRightButton = event.getX() >= 0;
					}
				}
				break;

				case MotionEvent.ACTION_UP: {
					// In view mode, a release that is still armed runs the action configured for
					// the right button. Outside view mode, any release opens the file browser.
					if ((mIsViewMode && isAreaRightButton)) {
						processKeyEvent(SettingsValues
								.getExecuteCodeRightButton(mPrefs), 0);
						isAreaRightButton = false;
					} else if (!mIsViewMode) {
						openBrowser();
						return false;
					}
				}
				break;

				default:
					break;

			}
			return false;
		}

	};

	/**
	 * Left-column counterpart of mRightButtonTouched, with the same return behavior and modes.
	 */
	private View.OnTouchListener mLeftButtonTouched = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mSettingsValues.mButtonEnableOption.equals("none"))
				return false;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (mIsViewMode) {
						mbIsAreaLeftButton = true;
					}
				}
				break;

				case MotionEvent.ACTION_MOVE: {
					if (mIsViewMode) {
						// The press stays armed while X is at most the button width, meaning the
						// finger has not slid off the button's right edge.
						mbIsAreaLeftButton = event.getX() <= v.getWidth();
					}
				}
				break;

				case MotionEvent.ACTION_UP: {
					// Runs the action configured for the left button on an armed release in view
					// mode; outside view mode it opens the browser.
					if (mIsViewMode && mbIsAreaLeftButton) {
						processKeyEvent(SettingsValues
								.getExecuteCodeLeftButton(mPrefs), 0);
						mbIsAreaLeftButton = false;
					} else if (!mIsViewMode) {
						openBrowser();
						return false;
					}
				}
				break;

				default:
					break;

			}
			return false;
		}

	};
	/**
	 * The most recently shown custom dialog; onConfigurationChanged dismisses it if it is still
	 * showing.
	 */
	Dialog mSettingDialog = null;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme and the no-title feature must be applied before super.onCreate and
		// setContentView, because the window is built from them.
		int theme = CommonUtils.getActivityThemeStyle(getBaseContext(), false);
		setTheme(theme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (audioManager == null)
			audioManager = (AudioManager) SCVActivity.this
					.getSystemService(Context.AUDIO_SERVICE);
		// Preferences are loaded early because loadSettingsValues and the managers initialized
		// below all read mPrefs.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		super.onCreate(savedInstanceState);

		MLog.d(TAG, "onCreate()");
		setContentView(R.layout.comic_view);

		mLoadingCircle = (ProgressBar) findViewById(R.id.loding_circle);

		mHamburgerMenuLayout = (RelativeLayout)findViewById(R.id.hamburgerMenu);
		mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);
		mDrawerList.setHasFixedSize(true);
		// makeMenu resets the screen brightness to the system default while the drawer is shown;
		// closing the drawer reapplies the user's brightness setting.
		mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				applyScreenBrightness(true, -1);
			}
		});

		// Only posts MSG_MAKE_MENU, so the drawer items are built after onCreate returns, when
		// mSettingsValues and the managers already exist.
		setViewMode(false);

		// Order matters: mPathInfo must exist before FileManager.init takes it, and SCViewManager
		// must be initialized before loadSettingsValues passes it the fit mode and view settings.
		initPathInfo();
		SCViewManager.init(this, mPrefs);
		mViewMgr = SCViewManager.getInstance();

		loadSettingsValues();

		FileManager.init(this, mPrefs, mPathInfo);
		mFileManager = FileManager.getInstance();

		// Runs before the recent list is read, so a history file deleted here is never loaded.
		convertOldHistory();

		history = mFileManager.GetRecentFileList(true);

		// Entry 0 is the most recently read book; its folder becomes the browser's default start.
		if (history != null)
			mLastDir = history.get(0).getFullPath();

		mViewMgr.setIntroMsg(true);

		// The last book is reopened only when the save-last-page option is on and history records
		// a page above 0. If the thread refuses to start because the file is gone, entry 0 is
		// removed from the recent list so it is not retried next launch.
		if (mSettingsValues.mUseSaveLastPage) {
			String lastDir = null;
			String lastFile = null;

			if (history != null) {
				lastDir = history.get(0).getFullPath();
				lastFile = history.get(0).getFileName();
				mCurrPage = history.get(0).getCurrPage();
				MLog.i(TAG, "lastDir : " + lastDir + " lastFile : "
						+ lastFile + " currPage : " + mCurrPage);
			}

			if (lastDir != null && lastFile != null && mCurrPage > 0) {
				// INIT_PAGE_HISTORY makes openManBook ask FileManager to restore the stored page
				// instead of opening at a fixed one.
				final boolean openStart = openManBookThreadStart(lastDir
						+ lastFile, SCVData.INIT_PAGE_HISTORY);
				if (!openStart) {
					mFileManager.DeleteRecentFileList(0);
				}
			}
		}

		mVibratorDuration = getResources().getInteger(
				R.integer.duratioin_vibrator);

		// Index layout: 0 and 1 are the top corners, 2 and 3 the vertical centers, 4 and 5 the
		// bottom corners; left on even, right on odd.
		mScreenButton[0] = (ImageButton) findViewById(R.id.view_move_left_top);
		mScreenButton[1] = (ImageButton) findViewById(R.id.view_move_right_top);
		mScreenButton[2] = (ImageButton) findViewById(R.id.view_move_left_center_vertical);
		mScreenButton[3] = (ImageButton) findViewById(R.id.view_move_right_center_vertical);
		mScreenButton[4] = (ImageButton) findViewById(R.id.view_move_left_bottom);
		mScreenButton[5] = (ImageButton) findViewById(R.id.view_move_right_bottom);

		// The buttons are made non-focusable so key events keep reaching the activity's onKeyDown
		// and onKeyUp instead of being taken by a focused button.
		mScreenButton[0].setOnTouchListener(mLeftButtonTouched);
		mScreenButton[0].setFocusable(false);
		mScreenButton[0].setFocusableInTouchMode(false);
		mScreenButton[2].setOnTouchListener(mLeftButtonTouched);
		mScreenButton[2].setFocusable(false);
		mScreenButton[2].setFocusableInTouchMode(false);
		mScreenButton[4].setOnTouchListener(mLeftButtonTouched);
		mScreenButton[4].setFocusable(false);
		mScreenButton[4].setFocusableInTouchMode(false);

		mScreenButton[1].setOnTouchListener(mRightButtonTouched);
		mScreenButton[1].setFocusable(false);
		mScreenButton[1].setFocusableInTouchMode(false);
		mScreenButton[3].setOnTouchListener(mRightButtonTouched);
		mScreenButton[3].setFocusable(false);
		mScreenButton[3].setFocusableInTouchMode(false);
		mScreenButton[5].setOnTouchListener(mRightButtonTouched);
		mScreenButton[5].setFocusable(false);
		mScreenButton[5].setFocusableInTouchMode(false);

		// back 이미지 세팅
		makeFailBitmap();

	}

	/**
	 * Drawer item click: the drawer is closed first, then the item id goes through the same
	 * executeMenu dispatch as the options menu.
	 */
	@Override
	public void onClick(View v, int menuItem) {
		MLog.d(TAG, "onClick "+ menuItem);
		mDrawerLayout.closeDrawer(mDrawerList);
		executeMenu(menuItem);
	}

	/**
	 * Rebuilds the drawer items before opening it, so they match the current mode and the sub-menu
	 * settings.
	 */
	public void onLeft(View view)
	{
		MLog.d(TAG, "onLeft()");
		makeMenu();
		mDrawerLayout.openDrawer(mDrawerList);
	}

	public boolean isOpenDrawerMenu() {
		return mDrawerLayout.isDrawerOpen(mDrawerList);
	}
	/**
	 * Fills the drawer list. Outside view mode it holds four fixed entries. In view mode it holds
	 * the nine user-chosen slots, then open, settings and exit unless a slot already holds them,
	 * and about always. It also drops the screen brightness to the system default while the menu
	 * is shown.
	 */
	public void makeMenu() {
		ArrayList<PlanetAdapter.PlanetItem> planetList = new ArrayList<>();

		applyScreenBrightness(false, -1);
		if (!mIsViewMode) {
			Integer menuId = SCVData.SCV_MYMENU_OPEN;
			String title = getSubmenuTitle(menuId);
			planetList.add(new PlanetAdapter.PlanetItem(menuId, title));

			menuId = SCVData.SCV_MYMENU_SETTINGS;
			title = getSubmenuTitle(menuId);
			planetList.add(new PlanetAdapter.PlanetItem(menuId, title));

			menuId = SCVData.SCV_MYMENU_ABOUT;
			title = getSubmenuTitle(menuId);
			planetList.add(new PlanetAdapter.PlanetItem(menuId, title));

			menuId = SCVData.SCV_MYMENU_EXIT;
			title = getSubmenuTitle(menuId);
			planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
		} else {
			// The nine slots hold menu ids as strings; Integer.parseInt throws
			// NumberFormatException on any slot that is not numeric.
			ArrayList<String> submenu = new ArrayList<String>();
			submenu.add(mSettingsValues.mSubMenuSettings[0]);
			submenu.add(mSettingsValues.mSubMenuSettings[1]);
			submenu.add(mSettingsValues.mSubMenuSettings[2]);
			submenu.add(mSettingsValues.mSubMenuSettings[3]);
			submenu.add(mSettingsValues.mSubMenuSettings[4]);
			submenu.add(mSettingsValues.mSubMenuSettings[5]);
			submenu.add(mSettingsValues.mSubMenuSettings[6]);
			submenu.add(mSettingsValues.mSubMenuSettings[7]);
			submenu.add(mSettingsValues.mSubMenuSettings[8]);

			for (int i = 0; i < submenu.size(); i++) {
				Integer menuId = Integer.parseInt(submenu.get(i));
				String title = getSubmenuTitle(menuId);
				// getSubmenuTitle returns null for ids it does not know, so such slots are left
				// out instead of producing an empty entry.
				if (title == null)
					continue;
				planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
			}

			// contains compares string forms, so a slot holding the open id prevents a second open
			// entry from being added at the end.
			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_OPEN))) {
				Integer menuId = SCVData.SCV_MYMENU_OPEN;
				String title = getSubmenuTitle(menuId);
				planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
			}
			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_SETTINGS))) {
				Integer menuId = SCVData.SCV_MYMENU_SETTINGS;
				String title = getSubmenuTitle(menuId);
				planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
			}
			if (useAboutMenu) {
				Integer menuId = SCVData.SCV_MYMENU_ABOUT;
				String title = getSubmenuTitle(menuId);
				planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
			}

			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_EXIT))) {
				Integer menuId = SCVData.SCV_MYMENU_EXIT;
				String title = getSubmenuTitle(menuId);
				planetList.add(new PlanetAdapter.PlanetItem(menuId, title));
			}
		}
		// The adapter is replaced on every call, so repeated rebuilds never stack duplicate
		// entries.
		if(mDrawerList != null) {
			PlanetAdapter adapter = new PlanetAdapter(planetList, this);
			mDrawerList.setAdapter(adapter);
		}
	}

	/**
	 * Deletes the temp directory and the shared image, lets FileManager release its resources,
	 * then recycles every bitmap this activity holds.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MLog.d(TAG, "onDestroy()");
		removeTempFile();
		mFileManager.freeResource();
		clearAllMemory();
	}

	/**
	 * Saves the view state and the reading position before the activity leaves the foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MLog.d(TAG, "onPause()");
		mViewMgr.backupView();
		updateHistory();
	}

	/**
	 * Re-reads the recent list and the settings, which the settings or browser screens may have
	 * changed. The current page is redrawn unless the loader thread is still running, since its
	 * completion message redraws anyway.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MLog.d(TAG, "onResume()");

		if (mFileManager != null && mIsViewMode)
			history = mFileManager.GetRecentFileList(true);

		loadSettingsValues();

		if(mViewMgr != null)
			mViewMgr.updateAreaRects();

		if (mThreadLoading != null && mThreadLoading.isAlive()) {
			MLog.i(TAG, "LoadingThread alive !!!");
		} else {
			invalidateScreen(SCVData.EXE_CURRPAGE);
		}

		if (mViewMgr != null && mIsViewMode) {
			// A bitmap that is still present means reading was only interrupted, so the saved view
			// state is restored rather than starting fresh.
			if (mComicBitmap != null) { // 읽어보다 백그라운드로 갔다 돌아오는 경우
				mViewMgr.restoreView();
			}
		}

		// 버전이 바뀐 경우에만 보여줌
		showInitInfo();
	}
	/**
	 * Rebuilds the options menu each time it is about to show. Outside view mode it holds open,
	 * settings and exit. In view mode it holds the chosen slots plus the fixed entries, with sort
	 * orders arranged so the fixed entries fall after the slots.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MLog.d(TAG, "onPrepareOptionsMenu()");
		int theme = CommonUtils.getActivityThemeStyle(getBaseContext(), false);
		// True only when the resolved theme is the plain platform Theme; that theme changes the
		// sort orders below.
		boolean isHoloTheme = (theme == android.R.style.Theme);

		menu.clear();

		applyScreenBrightness(false, -1);
		if (!mIsViewMode) {
			Integer menuId = SCVData.SCV_MYMENU_OPEN;
			menu.add(Menu.NONE, menuId, Menu.NONE, getSubmenuTitle(menuId))
					.setIcon(getSubmenuIcon(menuId));

			menuId = SCVData.SCV_MYMENU_SETTINGS;
			menu.add(Menu.NONE, menuId, Menu.NONE, getSubmenuTitle(menuId))
					.setIcon(getSubmenuIcon(menuId));

			menuId = SCVData.SCV_MYMENU_EXIT;
			menu.add(Menu.NONE, menuId, Menu.NONE, getSubmenuTitle(menuId))
					.setIcon(getSubmenuIcon(menuId));

		} else {

			ArrayList<String> submenu = new ArrayList<String>();
			submenu.add(mSettingsValues.mSubMenuSettings[0]);
			submenu.add(mSettingsValues.mSubMenuSettings[1]);
			submenu.add(mSettingsValues.mSubMenuSettings[2]);
			submenu.add(mSettingsValues.mSubMenuSettings[3]);
			submenu.add(mSettingsValues.mSubMenuSettings[4]);
			submenu.add(mSettingsValues.mSubMenuSettings[5]);
			submenu.add(mSettingsValues.mSubMenuSettings[6]);
			submenu.add(mSettingsValues.mSubMenuSettings[7]);
			submenu.add(mSettingsValues.mSubMenuSettings[8]);

			int sortOrderIndex = 0;
			for (int i = 0; i < submenu.size(); i++) {
				String title = getSubmenuTitle(submenu.get(i));
				if (title == null)
					continue;

				// On that theme, order 3 is skipped to 5. Nine valid slots then get orders 0, 1,
				// 2, 5, 6, 7, 8, 9 and 10, and settingIndex becomes 4: open lands at 3, and
				// settings, about and exit at 4, between the third and fourth chosen items.
				if (isHoloTheme && sortOrderIndex == 3)
					sortOrderIndex += 2;
				menu.add(Menu.NONE, Integer.parseInt(submenu.get(i)),
						sortOrderIndex++, title).setIcon(
						getSubmenuIcon(submenu.get(i)));
			}

			// On other themes, settingIndex is 10 for nine slots, so open sorts at 9 and the
			// remaining fixed entries at 10, after every slot.
			int settingIndex = submenu.size() + 1;
			if (isHoloTheme) {
				if (menu.size() > 2)
					settingIndex = 3 + 1;
				else
					settingIndex = menu.size() + 1;
			}
			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_OPEN))) {
				Integer menuId = SCVData.SCV_MYMENU_OPEN;
				menu.add(Menu.NONE, menuId, settingIndex - 1,
						getSubmenuTitle(menuId)).setIcon(getSubmenuIcon(menuId));
			}
			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_SETTINGS))) {
				Integer menuId = SCVData.SCV_MYMENU_SETTINGS;
				menu.add(Menu.NONE, menuId, settingIndex,
						getSubmenuTitle(menuId)).setIcon(getSubmenuIcon(menuId));
			}
			if (useAboutMenu) {
				Integer menuId = SCVData.SCV_MYMENU_ABOUT;
				menu.add(Menu.NONE, menuId, settingIndex,
						getSubmenuTitle(menuId)).setIcon(getSubmenuIcon(menuId));
			}

			if (!submenu.contains(String.valueOf(SCVData.SCV_MYMENU_EXIT))) {
				Integer menuId = SCVData.SCV_MYMENU_EXIT;
				menu.add(Menu.NONE, menuId, settingIndex,
						getSubmenuTitle(menuId)).setIcon(getSubmenuIcon(menuId));
			}
		}

		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		MLog.d(TAG, "onOptionsMenuClosed()");
		// Reapplies the user's screen brightness, which onPrepareOptionsMenu reset to the system
		// default.
		applyScreenBrightness(true, -1);
	}

	/**
	 * Parses the stored slot string; a non-numeric value throws NumberFormatException.
	 */
	private String getSubmenuTitle(String index) {
		return getSubmenuTitle(Integer.parseInt(index));
	}

	/**
	 * Maps a menu id to its title string, or null for an unknown id; both menu builders use the
	 * null to skip that slot.
	 */
	private String getSubmenuTitle(Integer menuId) {
		String title = null;
		switch (menuId) {
			case SCVData.SCV_MYMENU_GOTO:
				title = getResources().getString(R.string.common_menu_goto);
				break;
			case SCVData.SCV_MYMENU_SCALE:
				title = getResources().getString(
						R.string.setting_title_scale_mode);
				break;
			case SCVData.SCV_MYMENU_SPLIT:
				title = getResources().getString(
						R.string.setting_title_split_page);
				break;
			case SCVData.SCV_MYMENU_ROTATE:
				title = getResources().getString(
						R.string.setting_title_rotate_mode);
				break;
			case SCVData.SCV_MYMENU_COLOR_REVERSAL:
				title = getResources().getString(
						R.string.common_menu_color_reversal);
				break;

			case SCVData.SCV_MYMENU_READING_DIRECTION:
				title = getResources().getString(
						R.string.setting_title_reading_direction);
				break;

			case SCVData.SCV_MYMENU_SHARE:
				title = getResources().getString(R.string.common_menu_share);
				break;

			case SCVData.SCV_MYMENU_BOOKMARK:
				title = getResources().getString(
						R.string.common_title_bookmark_list);
				break;

			case SCVData.SCV_MYMENU_CENTER_MARGIN:
				title = getResources().getString(
						R.string.setting_title_center_margin_percent);
				break;

			case SCVData.SCV_MYMENU_CLOSE_FILE:
				title = getResources().getString(R.string.common_menu_closefile);
				break;

			case SCVData.SCV_MYMENU_CROP:
				title = getResources().getString(
						R.string.setting_title_crop_image);
				break;

			case SCVData.SCV_MYMENU_OPEN:
				title = getResources().getString(R.string.common_menu_open);
				break;
			case SCVData.SCV_MYMENU_SETTINGS:
				title = getResources().getString(R.string.common_menu_settings);
				break;
			case SCVData.SCV_MYMENU_ABOUT:
				title = getResources().getString(R.string.common_title_about);
				break;
			case SCVData.SCV_MYMENU_EXIT:
				title = getResources().getString(R.string.common_menu_exit);
				break;

			case SCVData.SCV_MYMENU_BRIGHTNESS:
				title = getResources().getString(
						R.string.setting_title_screen_filter);
				break;

			default:
				break;
		}
		return title;
	}

	/**
	 * Parses the stored slot string before looking up the icon.
	 */
	private int getSubmenuIcon(String index) {
		return getSubmenuIcon(Integer.parseInt(index));
	}
	/**
	 * Maps a menu id to a platform menu icon; unknown ids get the help icon instead of failing.
	 */
	private int getSubmenuIcon(Integer menuId) {

		switch (menuId) {
			case SCVData.SCV_MYMENU_GOTO:
				return android.R.drawable.ic_menu_search;

			case SCVData.SCV_MYMENU_SCALE:
				return android.R.drawable.ic_menu_view;

			case SCVData.SCV_MYMENU_SPLIT:
				return android.R.drawable.ic_menu_slideshow;

			case SCVData.SCV_MYMENU_ROTATE:
				return android.R.drawable.ic_menu_always_landscape_portrait;

			case SCVData.SCV_MYMENU_COLOR_REVERSAL:
				return android.R.drawable.ic_menu_revert;

			case SCVData.SCV_MYMENU_READING_DIRECTION:
				return android.R.drawable.ic_menu_directions;

			case SCVData.SCV_MYMENU_SHARE:
				return android.R.drawable.ic_menu_share;

			case SCVData.SCV_MYMENU_BOOKMARK:
				return android.R.drawable.ic_menu_set_as;

			case SCVData.SCV_MYMENU_CENTER_MARGIN:
				return android.R.drawable.ic_menu_gallery;

			case SCVData.SCV_MYMENU_CLOSE_FILE:
				return android.R.drawable.ic_menu_close_clear_cancel;

			case SCVData.SCV_MYMENU_CROP:
				return android.R.drawable.ic_menu_crop;

			case SCVData.SCV_MYMENU_OPEN:
				return android.R.drawable.ic_menu_add;
			case SCVData.SCV_MYMENU_SETTINGS:
				return android.R.drawable.ic_menu_manage;
			case SCVData.SCV_MYMENU_EXIT:
				return android.R.drawable.ic_menu_close_clear_cancel;

			case SCVData.SCV_MYMENU_BRIGHTNESS:
				return android.R.drawable.ic_menu_compass;

			default:
				break;
		}
		return android.R.drawable.ic_menu_help;
	}

	/* Handles menu item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns executeMenu's result, so ids it does not handle are reported as not consumed.
		return executeMenu(item.getItemId());
	}

	/**
	 * Shared dispatcher for the drawer and the options menu. Returns true for every id it knows
	 * and false otherwise; exit simply finishes the activity.
	 */
	public boolean executeMenu(Integer menuID) {
		switch (menuID) {
			case SCVData.SCV_MYMENU_GOTO:
				showGotoDialog();
				return true;

			case SCVData.SCV_MYMENU_SCALE:
				showScaleSettingDialog();
				return true;

			case SCVData.SCV_MYMENU_SPLIT:
				showMakePageOptionsDialog();
				return true;

			case SCVData.SCV_MYMENU_ROTATE:
				showRotateSettingDialog();
				return true;

			case SCVData.SCV_MYMENU_COLOR_REVERSAL:
				colorReversal();
				return true;

			case SCVData.SCV_MYMENU_READING_DIRECTION:
				showReadingDirectionDialog();
				return true;

			case SCVData.SCV_MYMENU_SHARE:
				showShareDialog();
				return true;

			case SCVData.SCV_MYMENU_BOOKMARK:
				showBookMarkList();
				return true;

			case SCVData.SCV_MYMENU_CENTER_MARGIN:
				showCenterMarginDialog();
				return true;

			case SCVData.SCV_MYMENU_CLOSE_FILE:
				closeFile();
				return true;

			case SCVData.SCV_MYMENU_CROP:
				runCropActivity();
				return true;

			case SCVData.SCV_MYMENU_OPEN:
				openBrowser();
				return true;
			case SCVData.SCV_MYMENU_SETTINGS:
				openSettings();
				return true;
			case SCVData.SCV_MYMENU_ABOUT:
				goAbout();
				return true;
			case SCVData.SCV_MYMENU_EXIT:
				finish();
				return true;

			case SCVData.SCV_MYMENU_BRIGHTNESS:
				showFilterDialog();
				return true;
		}
		return false;
	}
	/**
	 * Started with request code 0, which onActivityResult sends to its default branch.
	 */
	private void goAbout() {
		Intent intent = new Intent();
		intent.setClass(this, AboutSCV.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 0);
	}
	/**
	 * Passes the current file path, or "none" when no book is open, and records the
	 * preview-prebuilt setting so that onActivityResult can tell whether it changed.
	 */
	private void openSettings() {
		Intent intent = new Intent(SCVActivity.this, SCVSettingActivity.class);
		String currFilePath =mFileManager.getCurrFilePath();
		if(mIsViewMode && currFilePath != null)
			intent.putExtra("path", currFilePath);
		else
			intent.putExtra("path", "none");

		mUsePreviewTemp = SettingsValues.getUsePreviewPrebuilt(mPrefs);
		startActivityForResult(intent, SCVData.REQUEST_RELOAD);
	}
	/**
	 * Handles the results of the browser, the crop screen and the settings screen; each branch
	 * ends by loading or redrawing the current page, or by closing a book that no longer exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.d(TAG, "onActivityResult() requestCode:" + requestCode + " resultCode:"
				+ resultCode);

		switch (requestCode) {
			case SCVData.REQUEST_PICK_FILE:
				switch (resultCode) {

					case SCVData.FILEVIEW_MSG_OPEN:
					case SCVData.FILEVIEW_MSG_HISTORY:
					case SCVData.FILEVIEW_MSG_BOOKMARK:
						// Open, history and bookmark results all carry the path and page; the page
						// defaults to 1 when the extra is missing.
						manBookTarget = data.getStringExtra("open_path");
						int initPage = data.getIntExtra(
								"open_page", 1);

						// A single image file has no meaningful page number, so INIT_PAGE_NONE is
						// used instead.
						if(CommonUtils.isImageFile(manBookTarget)) {
							initPage = SCVData.INIT_PAGE_NONE;
						}

						// A bookmark also carries the view settings saved with it. They are
						// committed to preferences before the book opens, so it reopens looking as
						// it did when bookmarked.
						if(resultCode == SCVData.FILEVIEW_MSG_BOOKMARK) {
							boolean colorReversal = data.getBooleanExtra("open_info_reversal", false);
							String direction = data.getStringExtra("open_info_direction");
							String rotation = data.getStringExtra("open_info_rotation");
							String fit = data.getStringExtra("open_info_screenfit");
							String split = data.getStringExtra("open_info_split");
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putBoolean("pref_key_color_reversal_bool", colorReversal);
							editor.putString("pref_reading_direction", direction);
							editor.putString("pref_rotate_mode", rotation);
							editor.putString("pref_scale_mode", fit);
							editor.putString("pref_split_page", split);
							editor.commit();
						}
						openManBookThreadStart(manBookTarget, initPage);
						break;

					default:
						// For any other browser result, such as cancel, the open book is closed
						// only if its file has disappeared in the meantime.
						if (manBookTarget != null) {
							FileEx bookFile = null;
							try {
								bookFile = new FileEx(manBookTarget, false);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (!bookFile.exists()) {
								closeFile();
							}
						}
						break;
				}
				break;

			case SCVData.REQUEST_CROP:

				// The crop screen may have changed the crop settings, so the current page is
				// decoded again from its file.
				loadImageWithPage(mCurrPage, SCVData.EXE_CURRPAGE,READING_ONEPAGE);
				break;

			case SCVData.REQUEST_RELOAD:
				// A result code of 2 relaunches this activity with CLEAR_TOP and NEW_TASK,
				// recreating it from scratch; any other result reapplies the settings in place.
				if (resultCode == 2) {
					Intent intent = new Intent(
							getBaseContext(),
							SCVActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else {
					boolean usePreviewTemp = SettingsValues
							.getUsePreviewPrebuilt(mPrefs);

					// Builds or removes the prebuilt previews only when the setting changed during
					// the visit: on to off removes them, off to on builds them.
					if (mUsePreviewTemp && !usePreviewTemp) {
						mFileManager.removePreview();
					} else if (!mUsePreviewTemp && usePreviewTemp) {
						mFileManager.makePreview();
					}

					loadImageWithPage(mCurrPage,
							SCVData.EXE_CURRPAGE, READING_ONEPAGE);
					// setViewMode with the unchanged mode is called only to post a drawer rebuild,
					// which picks up changed sub-menu settings.
					setViewMode(mIsViewMode);
				}
				break;

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only the back key, or any key in view mode, is examined. A key mapped to an action is
	 * consumed on key-down and run on key-up, so holding the key does not repeat the action
	 * through onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MLog.d(TAG, "onKeyDown() keyCode : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK || mIsViewMode) {

			if (mToast != null) {
				mToast.cancel();
			}

			int setting = SettingsValues.getKeyExecuteCode(mPrefs, keyCode);
			if (setting != SCVData.EXE_NONE) {
				return true;
			}

			// Reached only by an unmapped back key. While a book is loading, the press shows a
			// toast and is consumed. Otherwise the first press warns and arms mExitState, and a
			// second press within 1500 ms falls through to super, which finishes the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mThreadLoading != null && mThreadLoading.isAlive()) {
					try {
						Thread.sleep(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
					return true;
				} else {
					if (!mExitState) {
						mExitState = true;

						mHandler.sendMessage(mHandler.obtainMessage(
								MSG_SHOW_TOAST, SCVData.MSG_WARNING_EXIT, 0));

						// Clearing any earlier revert means the 1500 ms window always counts from
						// the latest warning.
						mHandler.removeMessages(MSG_REVERT_EXIT_STATE);
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_REVERT_EXIT_STATE),
								1500);

						return true;
					}
				}
			}
			return super.onKeyDown(keyCode, event);
		} else
			return false;
	}

	/**
	 * Runs the mapped action when the key is released; unmapped keys go to the default handling,
	 * and outside view mode only back is passed on.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		MLog.d(TAG, "onKeyUp() keyCode : " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK || mIsViewMode) {
			int setting = SettingsValues.getKeyExecuteCode(mPrefs, keyCode);
			if (setting != SCVData.EXE_NONE) {
				processKeyEvent(setting, 0);
				return true;
			}
			return super.onKeyUp(keyCode, event);
		} else
			return false;
	}

	/**
	 * A visible setting dialog is dismissed, because its layout was built for the old orientation.
	 * Settings are reloaded, since rotation and bar options depend on it, and the current page is
	 * redrawn for the new size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// 방향 전환시 Dilaog가 보이는 상황이면
		if (mSettingDialog != null && mSettingDialog.isShowing()) {
			mSettingDialog.dismiss();// 닫는다
		}

		loadSettingsValues();

		invalidateScreen(SCVData.EXE_CURRPAGE);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rebuilds mSettingsValues from preferences and applies everything derived from it: window
	 * flags, orientation, fit mode, buttons, transition throttle, brightness and the image
	 * brightness filter. It runs in onCreate, onResume and after configuration changes, and every
	 * dialog calls it after saving.
	 */
	private void loadSettingsValues() {
		MLog.d(TAG, "loadSettingsValues()");
		if(mPrefs==null)
			mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mSettingsValues = new SettingsValues(mPrefs, this);
		// setButtonBacklight always adds KEEP_SCREEN_ON; the always-on check below runs later and
		// clears the flag again when that option is off, so that check decides.
		setButtonBacklight(!mSettingsValues.mIsLightOff);
		updateTaskBar(mSettingsValues.mUseTaskBar);

		updateNavigationBar(mSettingsValues.mVisibleNavigationBar);
		// Null during the first call from onCreate? No: the layout is inflated by then; the check
		// only guards against the view being absent from the layout.
		if(mHamburgerMenuLayout !=null) {
			mHamburgerMenuLayout.setVisibility(mSettingsValues.mUseHamburgerMenu ? View.VISIBLE : View.GONE);
		}
		if (mSettingsValues.mIsAlwaysScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		applyRotateMode();
		if(mViewMgr != null)
			mViewMgr.setFitMode(getScaleModeValue(SettingsValues.getScaleMode(mPrefs)));
		updateButton();

		// The throttle is reset to the no-transition value first, so turning effects off restores
		// it. For example, the fast speed with the flip3d effect gives TRANSITIONS_DURATION_FAST ×
		// 2.
		mBitmapBuildDuration = SCVData.BUILD_BITMAP_DURATION;
		String effect = SettingsValues.getPageTransitionSelect(mPrefs);
		if (!effect.equals(getResources().getString(R.string.item_not_use))) {

			String speed = SettingsValues.getPageTransitionDuration(mPrefs);
			if (speed.equals(getResources().getString(
					R.string.item_transitions_duration_fast))) {
				mBitmapBuildDuration = SCVData.TRANSITIONS_DURATION_FAST;
			} else if (speed.equals(getResources().getString(
					R.string.item_transitions_duration_slow))) {
				mBitmapBuildDuration = SCVData.TRANSITIONS_DURATION_SLOW;
			} else {
				mBitmapBuildDuration = SCVData.TRANSITIONS_DURATION_NORMAL;
			}

			if (effect.equals(getResources().getString(
					R.string.item_transitions_flip3d)))
				mBitmapBuildDuration *= 2;
		}
		applyScreenBrightness(true, -1);
		// Only the image brightness filter is reapplied here; contrast is applied live by the
		// filter dialog.
		applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, SettingsValues.getUseImageBrightness(mPrefs), SettingsValues.getImageBrightnessValue(mPrefs));
		if(mViewMgr != null)
			mViewMgr.updateViewSetting(mSettingsValues);
	}

	/**
	 * Hides all six edge buttons, then shows them again only when touch layout 1 is active: "hide"
	 * gives them the hidden background and "use" the normal one. Any other option leaves them
	 * gone.
	 */
	private void updateButton() {

		if (mSettingsValues == null || mSettingsValues.mButtonEnableOption == null)
			return;

		final String buttonEnableOption = mSettingsValues.mButtonEnableOption;
		final int TOUCH_LAYOUT = SettingsValues.getTouchLayout(mPrefs);

		// loadSettingsValues first runs in onCreate before the buttons are looked up, so a null
		// index 0 means none are assigned yet.
		if (mScreenButton[0] != null) {
			for (int i = 0; i < mScreenButton.length; i++) {
				mScreenButton[i].setVisibility(View.GONE);
			}
		}

		if (TOUCH_LAYOUT != 1) {
			return;
		}

		if (buttonEnableOption.equals("hide")) {
			if (mScreenButton[0] != null) {
				for (int i = 0; i < mScreenButton.length; i++) {
					mScreenButton[i]
							.setBackgroundResource(R.drawable.view_move_btn_hidden);
					mScreenButton[i].setVisibility(View.VISIBLE);
					// bringToFront keeps the buttons above the page view; SCHandler calls this
					// method again whenever a build throttle window ends.
					mScreenButton[i].bringToFront();
				}
			}
		} else if (buttonEnableOption.equals("use")) {
			if (mScreenButton[0] != null) {
				for (int i = 0; i < mScreenButton.length; i++) {
					mScreenButton[i]
							.setBackgroundResource(R.drawable.view_move_btn_normal);
					mScreenButton[i].setVisibility(View.VISIBLE);
					mScreenButton[i].bringToFront();
				}
			}
		}
	}

	/**
	 * Central action dispatcher for keys, edge buttons, touch areas and the hold gesture. It does
	 * nothing outside view mode or for EXE_NONE, gives click or vibration feedback, then routes
	 * the action.
	 */
	public synchronized void processKeyEvent(int actionCode, int gestureCode) {
		MLog.d(TAG, "processKeyEvent() cmd : " + actionCode);
		if (!mIsViewMode || actionCode == SCVData.EXE_NONE)
			return;

		runEffect();

		switch (actionCode) {
			case SCVData.EXE_FIRSTPAGE:
			case SCVData.EXE_PREVPAGE:
			case SCVData.EXE_NEXTPAGE:
			case SCVData.EXE_LASTPAGE:
				buildBitmapImage(actionCode, gestureCode);
				break;

			// In screen-fit mode the whole page is visible, so scroll actions turn the page
			// directly. Otherwise the view manager tries to scroll first, and the page turns only
			// when scrollPage returns false.
			case SCVData.EXE_NEXT_SCROLL:
				if (SettingsValues.getScaleMode(mPrefs).equals(
						getResources().getString(R.string.item_scale_screen))
						|| !mViewMgr.scrollPage(actionCode,
						mMergePageCount)) {
					buildBitmapImage(SCVData.EXE_NEXTPAGE, gestureCode);
				}
				break;

			case SCVData.EXE_PREV_SCROLL:
				if (SettingsValues.getScaleMode(mPrefs).equals(
						getResources().getString(R.string.item_scale_screen))
						|| !mViewMgr.scrollPage(actionCode,
						mMergePageCount)) {
					buildBitmapImage(SCVData.EXE_PREVPAGE, gestureCode);
				}
				break;

			case SCVData.EXE_GO_TO:
				showGotoDialog();
				break;

			// The current book's position is saved before switching, so the next and previous
			// chapter commands reopen each book at its own history page. A failure to find a
			// neighbouring book shows the not-exist toast.
			case SCVData.EXE_NEXT_CHAPTER:
				mFileManager.updateHistory();
				if (!openNextBook(SCVData.INIT_PAGE_HISTORY)) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_ERROR_NOT_EXIST_FILE, 0));
				}
				break;

			case SCVData.EXE_PREV_CHAPTER:
				mFileManager.updateHistory();
				if (!openPrevBook(SCVData.INIT_PAGE_HISTORY)) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_ERROR_NOT_EXIST_FILE, 0));
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Goes through the handler so that a build requested inside the throttle window is dropped
	 * instead of queued.
	 */
	private void buildBitmapImage(int actionCode, int gestureCode) {
		MLog.d(TAG, "buildBitmapImage command: " + actionCode);
		mHandler.buildBitmapImage(actionCode, gestureCode);
	}

	/**
	 * Carries out one navigation action: moves mCurrPage, picks the page type, reloads or re-cuts
	 * the bitmap, and hands it to the view with a title. It returns false outside view mode, with
	 * no pages, for an unknown action, or when a boundary is hit without opening another book.
	 */
	private synchronized boolean buildBitmapImage2(int actionCode, int gestureCode) {
		if (!mIsViewMode) {
			return false;
		}
		boolean success = true;
		String chunks[] = null;
		// Cleared first, so a navigation that stops at a boundary leaves no stale bitmap for share
		// or bookmark.
		mCurrBitmap = null;
		MLog.d(TAG, "buildBitmapImage2 command: " + actionCode);

		String readingDic = SettingsValues.getReadingDirection(mPrefs);
		if (mMaxPage == 0) {
			return false;
		}

		switch (actionCode) {
			case SCVData.EXE_NEXTPAGE: // 다음 페이지
				// At the last page, auto-open tries the next book from its first page; without
				// auto-open, or without a next book, the last-page toast is shown and no redraw
				// happens.
				if (mPageType == READING_ONEPAGE) {
					if (mCurrPage == mMaxPage) {
						if (mSettingsValues.mIsAutoOpenFile) {
							if (!openNextBook(SCVData.INIT_PAGE_FIRST)) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
								success = false;
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
							success = false;
						}
					} else if (mCurrPage < mMaxPage) {
						setCurrPage(mCurrPage + 1);
						makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
					}
				} else if (mPageType == READING_MERGEPAGE) {
					// In merge mode the end is reached when the current page is the last one, or
					// when the spread already includes it; with 10 pages, showing 9&10 counts as
					// the end. mCurrPage is not advanced here, because makeMergeBitmapImage picks
					// the next pages and sets it.
					if (mCurrPage == mMaxPage || (mMergePageCount == 2 && mCurrPage + 1 == mMaxPage)) {
						if (mSettingsValues.mIsAutoOpenFile) {
							if (!openNextBook(SCVData.INIT_PAGE_FIRST)) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
								success = false;
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
							success = false;
						}
					} else if (mCurrPage < mMaxPage) {
						makePageWithBitmapImage(true, actionCode, READING_MERGEPAGE);
					}
				} else { //분할페이지인경우

					// Right-to-left books read the right half first, so NEXT goes from the right
					// half to the left half of the same page without decoding it again, and from
					// the left half to page + 1.
					if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽-> 왼쪽
						if (mPageType == READING_SPLIT_RIGHT) {
							makePageWithBitmapImage(false, actionCode, READING_SPLIT_LEFT);
						} else {
							if (mCurrPage == mMaxPage) {
								if (mSettingsValues.mIsAutoOpenFile) {
									if (!openNextBook(SCVData.INIT_PAGE_FIRST)) {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
										success = false;
									}
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
									success = false;
								}
							} else {
								setCurrPage(mCurrPage + 1);
								makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
							}
						}
					} else if (readingDic.equals(getResources().getString(R.string.item_direction_left_to_right))) { // 왼쪽-> 오른쪽
						// Left-to-right books mirror this: the left half comes first, and NEXT
						// from the right half advances to page + 1.
						if (mPageType == READING_SPLIT_LEFT) {
							makePageWithBitmapImage(false, actionCode, READING_SPLIT_RIGHT);
						} else {
							if (mCurrPage == mMaxPage) {
								if (mSettingsValues.mIsAutoOpenFile) {
									if (!openNextBook(SCVData.INIT_PAGE_FIRST)) {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
										success = false;
									}
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_LAST_PAGE, 0));
									success = false;
								}
							} else if (mCurrPage < mMaxPage) {
								setCurrPage(mCurrPage + 1);
								makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
							}
						}
					}
				}
				break;

			case SCVData.EXE_PREVPAGE: // 이전 페이지

				// PREV mirrors NEXT. At page 1, auto-open opens the previous book at its last
				// page; otherwise the first-page toast is shown.
				if (mPageType == READING_ONEPAGE) {
					if (mCurrPage == 1) {
						if (mSettingsValues.mIsAutoOpenFile) {
							if (!openPrevBook(SCVData.INIT_PAGE_LAST)) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
								success = false;
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
							success = false;
						}
					} else {
						setCurrPage(mCurrPage - 1);
						makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
					}
				} else if (mPageType == READING_MERGEPAGE) {
					if (mCurrPage == 1) {
						if (mSettingsValues.mIsAutoOpenFile) {
							if (!openPrevBook(SCVData.INIT_PAGE_LAST)) {
								mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
								success = false;
							}
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
							success = false;
						}
					} else {
						makePageWithBitmapImage(true, actionCode, READING_MERGEPAGE);
					}
				} else { // 분할모드
					if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽-> 왼쪽
						// Right-to-left: PREV from the left half goes back to the right half of
						// the same page; from the right half it steps to page − 1, and
						// makePageWithBitmapImage then chooses the left half.
						if (mPageType == READING_SPLIT_LEFT) {
							makePageWithBitmapImage(false, actionCode, READING_SPLIT_RIGHT);
						} else {
							if (mCurrPage == 1) {
								if (mSettingsValues.mIsAutoOpenFile) {
									if (!openPrevBook(SCVData.INIT_PAGE_LAST)) {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
										success = false;
									}
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
									success = false;
								}
							} else {
								setCurrPage(mCurrPage - 1);
								makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
							}
						}
					} else if (readingDic.equals(getResources().getString(R.string.item_direction_left_to_right))) { // 왼쪽-> 오른쪽
						if (mPageType == READING_SPLIT_RIGHT) {
							makePageWithBitmapImage(false, actionCode, READING_SPLIT_LEFT);
						} else {
							if (mCurrPage == 1) {
								if (mSettingsValues.mIsAutoOpenFile) {
									if (!openPrevBook(SCVData.INIT_PAGE_LAST)) {
										mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
										success = false;
									}
								} else {
									mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST, SCVData.MSG_FIRST_PAGE, 0));
									success = false;
								}
							} else {
								setCurrPage(mCurrPage - 1);
								makePageWithBitmapImage(true, actionCode, READING_ONEPAGE);
							}
						}
					}
				}
				break;

			// First and last page request the half read first in the current direction; outside
			// split mode, makePageWithBitmapImage turns that request into ONEPAGE or MERGEPAGE.
			// With a direction value matching neither string, the page number changes but nothing
			// is loaded.
			case SCVData.EXE_LASTPAGE: // 마지막 페이지
				setCurrPage(mMaxPage);
				if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽-> 왼쪽
					makePageWithBitmapImage(true, actionCode, READING_SPLIT_RIGHT);
				} else if (readingDic.equals(getResources().getString(R.string.item_direction_left_to_right))) { // 왼쪽-> 오른쪽
					makePageWithBitmapImage(true, actionCode, READING_SPLIT_LEFT);
				}
				break;

			case SCVData.EXE_FIRSTPAGE: // 첫 페이지
				setCurrPage(1);
				if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽-> 왼쪽
					makePageWithBitmapImage(true, actionCode, READING_SPLIT_RIGHT);
				} else if (readingDic.equals(getResources().getString(R.string.item_direction_left_to_right))) { // 왼쪽-> 오른쪽
					makePageWithBitmapImage(true, actionCode, READING_SPLIT_LEFT);
				}
				break;

			// Redraws the page with its current type and does not reload it from the file.
			case SCVData.EXE_CURRPAGE: // 현재 페이지 다시 그리기
				makePageWithBitmapImage(false, actionCode, mPageType);
				break;

			default:
				return false;
		}

		if (!success) {
			return false;
		}

		// Right-to-left books align the page to the right edge, so reading starts on that side.
		if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽-> 왼쪽
			mViewMgr.setAlign(SCVData.VIEW_ALIGN_RIGHT);
		} else { // 왼쪽-> 오른쪽
			mViewMgr.setAlign(SCVData.VIEW_ALIGN_LEFT);
		}

		// Builds the title and counter text. For "vol.01.zip" on page 3 of 120 the name is "vol",
		// since only the part before the first dot is kept, and the counter is " (3/120)". A
		// two-page spread gives " (3&4/120)", and a left half gives " (3/120)L".
		final String fullName = mFileManager.getName();
		String pageString = null;
		if (fullName != null) {
			chunks = fullName.split("[.]");
			String str = Integer.toString(mCurrPage);
			if (mPageType == READING_MERGEPAGE && mMergePageCount == 2) {
				str = Integer.toString(mCurrPage) + "&"
						+ Integer.toString(mCurrPage + 1);
			}

			str = " (" + str + "/" + Integer.toString(mMaxPage) + ")";

			if (mPageType == READING_SPLIT_LEFT)
				str += 'L';
			else if (mPageType == READING_SPLIT_RIGHT)
				str += 'R';

			pageString = str;
		}
		// Split types show the cut half; one-page and merge types show mComicBitmap, which
		// makeMergeBitmapImage has already composed.
		if (mPageType == READING_SPLIT_LEFT
				|| mPageType == READING_SPLIT_RIGHT) {
			mCurrBitmap = mSplitBitmap;
		} else {
			mCurrBitmap = mComicBitmap;
		}
		mViewMgr.updateBitmap(readingDic, gestureCode, actionCode, mCurrBitmap,
				mSettingsValues.mUseFileNameField, chunks[0], pageString);
		return true;
	}

	/**
	 * Optionally reloads the page from its file, then sets mPageType from the split or merge
	 * option and, for split, cuts the chosen half into mSplitBitmap.
	 */
	private void makePageWithBitmapImage(boolean isRebuildImage,
										 int actionCode, int page_type) {
		if (isRebuildImage) {
			loadImageWithPage(mCurrPage, actionCode,page_type);
		}

		String readingDic = SettingsValues.getReadingDirection(mPrefs);
		int PageMode = checkPageMakeOption();

		if (PageMode == SCVData.PAGE_MAKE_OPTION_NONE) {
			mPageType = READING_ONEPAGE;
		}else if (PageMode == SCVData.PAGE_MAKE_OPTION_SPLIT) {

			// A half requested explicitly is kept. Otherwise PREV lands on the half read last
			// (left for right-to-left, right for left-to-right), while NEXT and CURRPAGE land on
			// the half read first.
			if (page_type != READING_ONEPAGE) {
				mPageType = page_type;
			} else {

				if (actionCode == SCVData.EXE_PREVPAGE) {
					if (readingDic.equals(getResources().getString(
							R.string.item_direction_right_to_left))) {
						mPageType = READING_SPLIT_LEFT;
					} else {
						mPageType = READING_SPLIT_RIGHT;
					}
				} else if (actionCode == SCVData.EXE_NEXTPAGE) {
					if (readingDic.equals(getResources().getString(
							R.string.item_direction_right_to_left))) {
						mPageType = READING_SPLIT_RIGHT;
					} else {
						mPageType = READING_SPLIT_LEFT;
					}
				} else if (actionCode == SCVData.EXE_CURRPAGE) {
					if (readingDic.equals(getResources().getString(
							R.string.item_direction_right_to_left))) {
						mPageType = READING_SPLIT_RIGHT;
					} else {
						mPageType = READING_SPLIT_LEFT;
					}
				} else {
					if (readingDic.equals(getResources().getString(
							R.string.item_direction_right_to_left))) {
						mPageType = READING_SPLIT_LEFT;
					} else {
						mPageType = READING_SPLIT_RIGHT;
					}
				}
			}

			boolean useCenterMarginOption = SettingsValues
					.getUseCenterMarginMode(mPrefs);
			int centerMargin = SettingsValues.getCenterMargin(mPrefs);

			int offset = 0;

			// A positive center margin widens both halves across the middle, and a negative one
			// narrows them. With width 2000 and margin 5, pageSplitMargin is 10 and offset 50: the
			// left half covers x 0 to 1050 and the right half 950 to 2000. Pages narrower than 200
			// px get an offset of 0 because of the integer division.
			if (useCenterMarginOption && centerMargin != 0) {
				int width = mComicBitmap.getWidth();
				int pageSplitMargin = width / 200;
				offset = pageSplitMargin * centerMargin;
			}
			if (mPageType == READING_SPLIT_LEFT) {
				try {
					mSplitBitmap = null;
					mSplitBitmap = Bitmap.createBitmap(mComicBitmap, 0, 0,
							mComicBitmap.getWidth() / 2 + offset,
							mComicBitmap.getHeight());

				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError both references are dropped and the file-I/O toast is
					// posted, so the next redraw finds no bitmap instead of a half-built one.
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_ERROR_FILEIO, 0));
					mComicBitmap = null;
					mSplitBitmap = null;
				}
			} else {
				try {
					mSplitBitmap = null;
					mSplitBitmap = Bitmap.createBitmap(mComicBitmap,
							mComicBitmap.getWidth() / 2 - offset, 0,
							mComicBitmap.getWidth() / 2 + offset,
							mComicBitmap.getHeight());
				} catch (OutOfMemoryError e) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_ERROR_FILEIO, 0));
					mComicBitmap = null;
					mSplitBitmap = null;
				}

			}
		}else if(PageMode == SCVData.PAGE_MAKE_OPTION_MERGE){
			mPageType = READING_MERGEPAGE;
		}

	}

	/**
	 * Shows the message for a code through a single reused Toast; setText replaces the text of a
	 * toast still on screen, so rapid messages replace one another instead of queueing.
	 */
	private void showToastMessage(int index) {
		String msg;
		int id = 0;
		switch (index) {
			case SCVData.MSG_COMPLETE:
				id = R.string.toast_complete_msg;
				break;
			case SCVData.MSG_FIRST_PAGE:
				id = R.string.toast_first_page;
				break;
			case SCVData.MSG_LAST_PAGE:
				id = R.string.toast_last_page;
				break;

			case SCVData.MSG_WARNING_EXIT:
				id = R.string.toast_warning_exit;
				break;
			case SCVData.MSG_WRONG_ARGUMENT:
				id = R.string.toast_wrong_argument;
				break;
			case SCVData.MSG_ERROR_FILEIO:
				id = R.string.toast_error_fileio;
				break;

			case SCVData.MSG_ERROR_TOOLARGEFILE:
				id = R.string.toast_error_toolargeimage;
				break;

			case SCVData.MSG_ERROR_NOT_EXIST_FILE:
				id = R.string.toast_error_not_exist_file;
				break;
			case SCVData.MSG_NEED_PERMISSION:
				id = R.string.toast_need_permission;
				break;

			case SCVData.MSG_TWOPAGE_OUTOFMEMORY:
				id = R.string.toast_twopage_outofmemory;
				break;
		}

		msg = getString(id);

		if (mToast != null) {
			mToast.setText(msg);
		} else {
			mToast = Toast.makeText(SCVActivity.this, msg, Toast.LENGTH_SHORT);
		}

		if (mToast != null) {
			mToast.show();
		}
	}

	// 0: 한 페이지, 1: 분할, 2: 병합
	private int checkPageMakeOption() {
		// Decides none, split or merge for the loaded page. With no page bitmap it posts the
		// file-I/O toast and returns none. In auto mode a page is split when width/height exceeds
		// RATIO_TWOPAGE_WIDTH; a 1600×1200 scan has ratio 1.33.
		if (mComicBitmap == null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_FILEIO, 0));
			return SCVData.PAGE_MAKE_OPTION_NONE;
		}
		String pageModeString = SettingsValues.getSplitMode(mPrefs);

		int pageMode;

		if (pageModeString.equals(getResources().getString(
				R.string.item_autopage))) {
			pageMode = ((float) mComicBitmap.getWidth() / mComicBitmap.getHeight()) > SCVData.RATIO_TWOPAGE_WIDTH ? SCVData.PAGE_MAKE_OPTION_SPLIT
					: SCVData.PAGE_MAKE_OPTION_NONE;
		} else if (pageModeString.equals(getResources().getString(
				R.string.item_twopage))) {
			pageMode = SCVData.PAGE_MAKE_OPTION_SPLIT;
		} else if (pageModeString.equals(getResources().getString(
				R.string.item_mergepage))) {
			pageMode = SCVData.PAGE_MAKE_OPTION_MERGE;
		} else {
			pageMode = SCVData.PAGE_MAKE_OPTION_NONE;
		}
		return pageMode;
	}

	/**
	 * Saves the reading position through FileManager and cancels any visible toast.
	 */
	private void updateHistory() {
		mFileManager.updateHistory();
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * Decodes a low-resolution preview of a page from the preview temp file, sized by the preview
	 * quality setting. After each failed decode the sample size doubles: a start of 4 tries 4, 8,
	 * 16, 32 and 64, then returns null.
	 */
	private synchronized Bitmap getThumbnail2(int cpage) {
		FileEx targetFile;
		Bitmap img = null;

		targetFile = mFileManager.getCurrFile(cpage, SCVData.TEMP_PREVIEW_FILE_NAME, false);
		if(targetFile != null) {
			ScaleInfo scaleinfo = calculateSampleSize(targetFile, true);

			do {
				if (img != null && !img.isRecycled()) {
					img.recycle();
					img = null;
				}

				int scale = scaleinfo.getScale();

				img = makeComicImage(targetFile, scale);
				if (img == null) {

					// isValid lets the loop stop at once when calculateSampleSize could not read
					// the image bounds.
					if (scale > DEFAULT_SCALE_PREVIEW || !scaleinfo.isValid()) {
						break;
					}
					scaleinfo.setScale(scale * 2);

				}
			} while (img == null);
		}

		return img;
	}

	/**
	 * Shows a page wheel with a preview and a number field. The wheel index is 0-based and the
	 * pages are 1-based, hence the −1 and +1 conversions. OK jumps to the typed page.
	 */
	private void showGotoDialog() {
		final int maxPage = mMaxPage;
		final int currPage = mCurrPage;

		String title = getResources().getString(R.string.setting_title_goto_page);
		String info = "";
		String pageinfo = "";

		if (currPage >= 0 && maxPage >= 0) {
			pageinfo += Integer.toString(currPage);
			pageinfo += " / ";
			pageinfo += Integer.toString(maxPage);
			info = " (" + pageinfo + ")";
		} else if (maxPage >= 0) {
			info = " ";
			info += "(1 / ";
			info += Integer.toString(maxPage);
			info += ")";
		}

		final Dialog dialog = new Dialog(SCVActivity.this,
				CommonUtils.getDialogThemeStyle(SCVActivity.this));
		dialog.setContentView(R.layout.goto_dialog);
		dialog.setTitle(title + info);

		final WheelView pagewhell = (WheelView) dialog
				.findViewById(R.id.pagewhell);
		final ImageView move_preview = (ImageView) dialog
				.findViewById(R.id.move_preview);

		final EditText edit_page = (EditText) dialog
				.findViewById(R.id.edit_page);
		Button button_ok = (Button) dialog.findViewById(R.id.button_ok);
		Button button_cancel = (Button) dialog.findViewById(R.id.button_cancel);

		button_ok
				.setText(getResources()
						.getString(R.string.page_transitions_item_fly));
		// Touching the field selects all its text, so typing replaces the number instead of
		// appending to it.
		edit_page.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edit_page.selectAll();
				return false;
			}

		});

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int page;
				try {
					page = Integer.parseInt(edit_page.getText().toString());
				} catch (NumberFormatException e) {
					page = -1;
				}

				// Text that is not a number becomes −1, so it fails the same range check as 0 or a
				// page past the end and shows the wrong-argument toast.
				if (page > mMaxPage || page < 1) {
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_SHOW_TOAST, SCVData.MSG_WRONG_ARGUMENT, 0));
				} else {
					mCurrPage = Integer.parseInt(edit_page.getText()
							.toString());

					// A jump always starts as one page; the build then recomputes the split or
					// merge type from the decoded image.
					mPageType = READING_ONEPAGE;
					loadImageWithPage(mCurrPage, SCVData.EXE_CURRPAGE, mPageType);
					buildBitmapImage(SCVData.EXE_CURRPAGE,0);
				}

				dialog.dismiss();
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		pagewhell.setViewAdapter(new NumericWheelAdapter(this, 1, maxPage));
		pagewhell.setCurrentItem(currPage - 1);
		edit_page.setText(String.valueOf(currPage));
		edit_page.selectAll();
		// Attach listener
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				edit_page.setText(String.valueOf(newValue + 1));
				edit_page.selectAll();
				Bitmap preview = getPreviewImage(wheel.getCurrentItem() + 1,
						true);
				if (preview != null)
					move_preview.setImageBitmap(preview);

			}
		};
		pagewhell.addChangingListener(listener);

		// Attach scrolling listener
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				edit_page.setText(String.valueOf(wheel.getCurrentItem() + 1));
				edit_page.selectAll();
				Bitmap preview = getPreviewImage(wheel.getCurrentItem() + 1,
						false);
				if (preview != null)
					move_preview.setImageBitmap(preview);
			}
		};
		pagewhell.addScrollingListener(scrollListener);

		// Cyclic, so scrolling past the last page wraps around to page 1.
		pagewhell.setCyclic(true);
		pagewhell.setInterpolator(new AnticipateOvershootInterpolator());

		Bitmap preview = getPreviewImage(currPage, false);
		if (preview != null)
			move_preview.setImageBitmap(preview);
		else
			MLog.e(TAG, "preview null");

		dialog.show();
		mSettingDialog = dialog;

	}

	/**
	 * Returns a preview for a 1-based page, or null when the page is out of range. The fast path
	 * requires prebuilt previews and returns whatever the preview manager has. The slow path
	 * decodes with getThumbnail2 while the manager's preview is still loading.
	 */
	private Bitmap getPreviewImage(int page, boolean isHighSpeed) {
		Bitmap preview = null;

		if(isHighSpeed && !SettingsValues.getUsePreviewPrebuilt(mPrefs)) {
			return null;
		}
		if (page > 0 && page <= mMaxPage) {
			PreviewManager.PreviewData data = mFileManager.getPreviewImage(page);
			if (isHighSpeed || data.status != PreviewManager.STATE_LOADING) {
				preview = data.preview;
			} else {
				preview = getThumbnail2(page);
			}
		}
		return preview;
	}

	/**
	 * Opens the file browser on the history tab, starting in the current book's folder or else
	 * mLastDir; the choice comes back in onActivityResult as REQUEST_PICK_FILE.
	 */
	private void openBrowser() {
		Intent intent = new Intent(SCVActivity.this,
				FileViewPagerFragmentActivity.class);

		String currDir = mFileManager.getCurrDir();
		if(currDir == null)
			currDir = mLastDir;

		intent.putExtra(SCVData.INTENT_PATH_INFO, mPathInfo);
		intent.putExtra(SCVData.INTENT_PAGE_TYPE, "history_tab");
		intent.putExtra(SCVData.INTENT_LAST_PATH, currDir);
		startActivityForResult(intent, SCVData.REQUEST_PICK_FILE);
	}

	/**
	 * List positions: 0 auto, 1 height, 2 width, 3 screen, 4 keep, 5 none. The switch below turns
	 * the stored mode into its position, and saveScaleModeSetting turns a position back into a
	 * stored mode.
	 */
	private void showScaleSettingDialog() {
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>();

		items.add(getResources().getString(R.string.setting_view_scale_mode_auto));
		items.add(getResources().getString(R.string.setting_view_scale_mode_height));
		items.add(getResources().getString(R.string.setting_view_scale_mode_width));

		items.add(getResources().getString(R.string.setting_view_scale_mode_screen));
		items.add(getResources().getString(R.string.setting_view_scale_mode_keep));
		items.add(getResources().getString(R.string.setting_view_scale_mode_none));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(R.string.setting_title_scale_mode));

		// 스케일 모드 값을 목록 위치로 바꾼다
		int checkItem = getScaleModeValue(SettingsValues.getScaleMode(mPrefs));
		switch (checkItem) {
			case SCVData.VIEW_FIT_NONE:
				checkItem = 5;
				break;
			case SCVData.VIEW_FIT_WIDTH:
				checkItem = 2;
				break;
			case SCVData.VIEW_FIT_HEIGHT:
				checkItem = 1;
				break;
			case SCVData.VIEW_FIT_AUTO:
				checkItem = 0;
				break;
			case SCVData.VIEW_FIT_SCREEN:
				checkItem = 3;
				break;
			case SCVData.VIEW_FIT_KEEP:
				checkItem = 4;
				break;

			default:
				break;
		}
		dialogBuilder.setSingleChoiceItems(
				items.toArray(new CharSequence[items.size()]), checkItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Saving, reloading the settings and redrawing, in that order, shows the
						// new fit mode at once.
						saveScaleModeSetting(item);
						loadSettingsValues();
						invalidateScreen(SCVData.EXE_CURRPAGE);
						dialog.dismiss();
					}
				});

		AlertDialog alert = dialogBuilder.create();

		alert.show();
	}

	/**
	 * Positions: 0 sensor, 1 portrait, 2 reverse portrait, 3 landscape, 4 reverse landscape; any
	 * other stored value preselects sensor.
	 */
	private void showRotateSettingDialog() {
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>();

		items.add(getResources().getString(R.string.setting_view_rotate_mode_sensor));
		items.add(getResources().getString(R.string.setting_view_rotate_mode_portrait));
		items.add(getResources().getString(R.string.setting_view_rotate_mode_portrait_reverse));
		items.add(getResources().getString(R.string.setting_view_rotate_mode_landscape));
		items.add(getResources().getString(R.string.setting_view_rotate_mode_landscape_reverse));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		int checkItem = 0;

		String option_text = SettingsValues.getRotateMode(mPrefs);

		if (option_text.equals(getResources().getString(R.string.item_rotate_portrait))) {
			checkItem = 1;
		} else if (option_text.equals(getResources().getString(R.string.item_rotate_portrait_reverse))) {
			checkItem = 2;
		} else if (option_text.equals(getResources().getString(R.string.item_rotate_landscape))) {
			checkItem = 3;
		} else if (option_text.equals(getResources().getString(R.string.item_rotate_landscape_reverse))) {
			checkItem = 4;
		}

		dialogBuilder.setTitle(getResources().getString(R.string.setting_title_rotate_mode));
		dialogBuilder.setSingleChoiceItems(items.toArray(new CharSequence[items.size()]), checkItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						saveRotateModeSetting(item);
						loadSettingsValues();
						invalidateScreen(SCVData.EXE_CURRPAGE);
						dialog.dismiss();
					}
				});

		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	/**
	 * Positions: 0 one page, 1 two pages (split), 2 auto, 3 merge; an unknown stored value
	 * preselects one page.
	 */
	private void showMakePageOptionsDialog() {
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>();

		items.add(getResources().getString(R.string.setting_view_split_page_onepage));
		items.add(getResources().getString(R.string.setting_view_split_page_twopage));
		items.add(getResources().getString(R.string.setting_view_split_page_autopage));
		items.add(getResources().getString(R.string.setting_view_merge_page));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		int checkItem = 0;

		String option_text = SettingsValues.getSplitMode(mPrefs);

		if (option_text.equals(getResources().getString(R.string.item_mergepage))) {
			checkItem = 3;
		} else if (option_text.equals(getResources().getString(R.string.item_autopage))) {
			checkItem = 2;
		} else if (option_text.equals(getResources().getString(R.string.item_twopage))) {
			checkItem = 1;
		}

		dialogBuilder.setTitle(getResources().getString(R.string.setting_title_split_page));
		dialogBuilder.setSingleChoiceItems(
				items.toArray(new CharSequence[items.size()]), checkItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// A reload is needed only when switching into or out of merge, because
						// only merge changes which files make up the bitmap. The save must come
						// first, since loadImageWithPage reads the split mode from preferences.
						boolean invalidate =
								(option_text.equals(getResources().getString(R.string.item_mergepage)) && item != 3) ||
										(!option_text.equals(getResources().getString(R.string.item_mergepage)) && item == 3);
						saveSplitPageModeSetting(item);
						if(invalidate) {
							makePageWithBitmapImage(true, SCVData.EXE_CURRPAGE, READING_ONEPAGE);
						}
						loadSettingsValues();
						invalidateScreen(SCVData.EXE_CURRPAGE);
						dialog.dismiss();
					}
				});

		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	private void showReadingDirectionDialog() {
		final ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		items.add(getResources().getString(R.string.setting_view_direction_left_to_right));
		items.add(getResources().getString(R.string.setting_view_direction_right_to_left));

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		int checkItem = 0;

		// Position 1 is preselected only when the stored value is exactly "righttoleft".
		String option_text = SettingsValues.getReadingDirection(mPrefs);

		if (option_text.equals("righttoleft")) {
			checkItem = 1;
		}

		dialogBuilder.setTitle(getResources().getString(R.string.setting_title_reading_direction));
		dialogBuilder.setSingleChoiceItems(
				items.toArray(new CharSequence[items.size()]), checkItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {

						saveReadingDirectionModeSetting(item);

						String splitMode = SettingsValues.getSplitMode(mPrefs);

						// In merge mode the two pages' left-right placement depends on the
						// direction, so the spread is composed again.
						if (splitMode.equals(getResources().getString(R.string.item_mergepage))) {
							makePageWithBitmapImage(true, SCVData.EXE_CURRPAGE, READING_ONEPAGE);
						}

						loadSettingsValues();
						invalidateScreen(SCVData.EXE_CURRPAGE);
						dialog.dismiss();
					}
				});

		AlertDialog alert = dialogBuilder.create();
		alert.show();
	}

	/**
	 * Writes the displayed bitmap as a PNG at quality 100 to the external storage root, then
	 * offers it through a chooser. It does nothing when no bitmap is shown, the path is null, the
	 * file cannot be created, or no app accepts image/png.
	 */
	private void showShareDialog() {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		String filePath = null;
		Intent share = new Intent(Intent.ACTION_SEND);
		filePath = getSharedFilePath();
		if(filePath == null)
			return;
		filePath += "/" + SCVData.SHARE_FILE_NAME;
		share.setType("image/png");
		if (mCurrBitmap != null && filePath != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(filePath);
				mCurrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			File image = new File(filePath);
			PackageManager pm = getPackageManager();
			// Lists every activity that takes an image/png ACTION_SEND; each gets its own intent
			// pinned to its package, with a FileProvider content URI and a read grant.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				Uri stream = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
				for (ResolveInfo info : resInfo) {
					// 앱마다 공유 인텐트를 만든다
					Intent targetedShare = new Intent(
							Intent.ACTION_SEND);

					String packageName = info.activityInfo.packageName;
					targetedShare.setType("image/png");
					targetedShare.putExtra(Intent.EXTRA_STREAM, stream);
					targetedShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					targetedShare.putExtra(Intent.EXTRA_SUBJECT,
							"subject");
					if (packageName.equals("com.facebook.katana")) {
						targetedShare.putExtra(Intent.EXTRA_TEXT,
								"By SCViewer");
					} else {
						targetedShare.putExtra(Intent.EXTRA_TEXT,
								"market://details?id=com.example.reader");
					}
					targetedShare.setPackage(packageName);

					targetedShareIntents.add(targetedShare);
				}

				/* Create a chooser, so that the user can pick the final one *now* */
				Intent chooserIntent = Intent
						.createChooser(targetedShareIntents.remove(0),
								"Select app to share");

				/* Put other targeted share options in extra intent for the chooser */
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents.toArray(new Parcelable[] {}));

				startActivity(chooserIntent);
			}
		}
	}

	/**
	 * Edits the center margin used when splitting and merging, with a live preview of the two
	 * inner edges; nothing is saved until OK.
	 */
	private void showCenterMarginDialog() {
		final Dialog dialog = new Dialog(SCVActivity.this,
				CommonUtils.getDialogThemeStyle(SCVActivity.this));

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.centermarginbar);

		Button button_ok = (Button) dialog.findViewById(R.id.button_ok);
		Button button_cancel = (Button) dialog.findViewById(R.id.button_cancel);

		final TextView view = (TextView) dialog
				.findViewById(R.id.centermargin_textView);
		final View layout = dialog
				.findViewById(R.id.center_margin_preview_layout);
		final SeekBar dlgCenterSeekBar = (SeekBar) dialog
				.findViewById(R.id.centermargin_dialog_seekbar);

		final Switch use_center_margin_mode = (Switch) dialog.findViewById(R.id.use_center_margin_mode);

		final int centerMargin = SettingsValues.getCenterMargin(mPrefs);
		final boolean useCenterMarginMode = SettingsValues
				.getUseCenterMarginMode(mPrefs);

		// -20% ~ +20%
		dlgCenterSeekBar.setMax(SCVData.PREF_CENTER_MARGIN_MAX);
		// The seek bar cannot go below 0, so the margin is shown shifted by
		// PREF_CENTER_MARGIN_OFFSET, and every read subtracts that offset again.
		dlgCenterSeekBar.setProgress(centerMargin + SCVData.PREF_CENTER_MARGIN_OFFSET);

		view.setText(String.valueOf(centerMargin) + " %");

		use_center_margin_mode.setChecked(useCenterMarginMode);
		if (!useCenterMarginMode) {
			dlgCenterSeekBar.setEnabled(false);
		}

		dialog.setTitle(getResources().getString(R.string.setting_title_center_margin_percent));
		dialog.setCancelable(true);

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putInt("SCViewerSharedPref_center_margin", dlgCenterSeekBar.getProgress()	- SCVData.PREF_CENTER_MARGIN_OFFSET);
				editor.putBoolean("pref_use_center_margin_mode", use_center_margin_mode.isChecked());
				editor.commit();

				// The margin also trims merged spreads, so in merge mode the spread is composed
				// again before the redraw.
				final String splitMode = SettingsValues.getSplitMode(mPrefs);
				if (splitMode.equals(getResources().getString(R.string.item_mergepage)))
				{
					makePageWithBitmapImage(true, SCVData.EXE_CURRPAGE, READING_ONEPAGE);
				}

				loadSettingsValues();
				invalidateScreen(SCVData.EXE_CURRPAGE);

				dialog.dismiss();

			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The switch only enables or disables the slider; its state is stored only when OK is
		// pressed.
		use_center_margin_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean on = ((Switch) v).isChecked();
				if (!on) {
					dlgCenterSeekBar.setEnabled(false);
				} else {
					dlgCenterSeekBar.setEnabled(true);
				}
			}
		});

		dlgCenterSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {
						int current = progress - SCVData.PREF_CENTER_MARGIN_OFFSET;
						String str = String.valueOf(current) + " %";
						view.setText(str);
						// The preview is debounced: each move replaces the pending update, and
						// only the value 100 ms after the last move is drawn.
						mHandler.postUpdateCenterMarginPreview(dialog, current);
					}
				});
		dialog.show();
		mSettingDialog = dialog;

		// 100 asks for the stored margin. When no preview can be drawn (not in view mode, not a
		// split page, a page too small, or out of memory), the preview area is hidden.
		if (!updateCenterMarginPreview(dialog, 100)) {
			layout.setVisibility(View.GONE);
		}
	}

	// current가 100이면 저장된 가운데 여백 값을 사용한다
	private synchronized boolean updateCenterMarginPreview(Dialog dialog, int current) {
		// Draws the two crops beside the split line at 4× the preview width and one third down the
		// page. With a preview width of 100, the page is scaled to width 400; a margin of 5 gives
		// pageSplitMargin 2 and offset 10, so the left crop spans 110–210 and the right crop
		// 190–290.
		if (dialog.isShowing()) {
			ImageView preview_left = (ImageView) dialog
					.findViewById(R.id.center_margin_preview_left);
			ImageView preview_right = (ImageView) dialog
					.findViewById(R.id.center_margin_preview_right);

			int pageOption = checkPageMakeOption();
			int preview_image_width = getResources()
					.getDimensionPixelOffset(R.dimen.center_margin_preview_width);
			int preview_image_height = getResources()
					.getDimensionPixelOffset(R.dimen.center_margin_preview_height);

			// Pages smaller than the preview boxes cannot yield full-size crops, so false is
			// returned and the preview stays hidden.
			if (!mIsViewMode || mComicBitmap == null ||
					preview_left == null ||
					preview_right == null ||
					mComicBitmap.getWidth() < preview_image_width ||
					mComicBitmap.getHeight() < preview_image_height) {
				return false;
			}
			if (preview_left != null && preview_right != null) {
				if (pageOption == SCVData.PAGE_MAKE_OPTION_SPLIT) {
					try {
						int originalWidth = mComicBitmap.getWidth();
						int originalHeight = mComicBitmap.getHeight();
						Bitmap previewBitmap = null;

						final int expansiveSize = 4;

						int scaledWidth = preview_image_width * expansiveSize;

						float ratio = (float) scaledWidth
								/ originalWidth;

						previewBitmap = Bitmap.createScaledBitmap(mComicBitmap,
								scaledWidth, (int) (originalHeight * ratio), true);

						int expandedWidth = previewBitmap.getWidth();
						int splitVerticalPosition = previewBitmap.getHeight() / 3;

						if (current == 100) {
							current = SettingsValues.getCenterMargin(mPrefs);
						}

						int pageSplitMargin = expandedWidth / 200;
						int offset = pageSplitMargin * current;

						Bitmap left = Bitmap.createBitmap(previewBitmap,
								expandedWidth / 2 - preview_image_width + offset,
								splitVerticalPosition,
								preview_image_width,
								preview_image_height
						);

						Bitmap right = Bitmap.createBitmap(previewBitmap,
								expandedWidth / 2 - offset,
								splitVerticalPosition,
								preview_image_width,
								preview_image_height
						);

						preview_left.setImageBitmap(left);
						preview_right.setImageBitmap(right);

					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						return false;
					}
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Screen brightness works on its own. Color inversion, image brightness and image contrast
	 * exclude one another: turning one on disables the other two switches. Changes are previewed
	 * live and written only by OK; cancel reloads the saved settings to undo the preview.
	 */
	private void showFilterDialog() {
		final Dialog dialog = new Dialog(SCVActivity.this,
				CommonUtils.getDialogThemeStyle(SCVActivity.this));

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.screen_filter);

		dialog.setCancelable(true);

		final Switch invert_checkBox = (Switch) dialog
				.findViewById(R.id.invert_checkBox);
		final Switch brightness_dialog_checkBox = (Switch) dialog
				.findViewById(R.id.brightness_dialog_checkBox);
		final Switch image_brightness_dialog_checkBox = (Switch) dialog
				.findViewById(R.id.image_brightness_dialog_checkBox);
		final Switch image_contrast_dialog_checkBox = (Switch) dialog
				.findViewById(R.id.image_contrast_dialog_checkBox);

		final SeekBar brightness_dialog_seekbar = (SeekBar) dialog
				.findViewById(R.id.brightness_dialog_seekbar);

		final SeekBar image_brightness_dialog_seekbar = (SeekBar) dialog
				.findViewById(R.id.image_brightness_dialog_seekbar);

		final SeekBar image_contrast_dialog_seekbar = (SeekBar) dialog
				.findViewById(R.id.image_contrast_dialog_seekbar);

		final TextView screen_brightness_value = (TextView) dialog
				.findViewById(R.id.screen_brightness_value);

		final TextView image_brightness_value = (TextView) dialog
				.findViewById(R.id.image_brightness_value);

		final TextView image_contrast_value = (TextView) dialog
				.findViewById(R.id.image_contrast_value);

		final Button button_init = (Button) dialog
				.findViewById(R.id.button_init);

		final Button button_ok = (Button) dialog.findViewById(R.id.button_ok);
		final Button button_cancel = (Button) dialog
				.findViewById(R.id.button_cancel);

		final boolean isColorReversal = SettingsValues.isColorReversal(mPrefs);
		final boolean useScreenBrightness = SettingsValues
				.getUseScreenBrightness(mPrefs);
		final boolean useImageBrightness = SettingsValues
				.getUseImageBrightness(mPrefs);
		final boolean useImageContrast = SettingsValues
				.getUseImageContrast(mPrefs);

		final int savedScreenBrightness = SettingsValues
				.getScreenBrightnessValue(mPrefs);
		final int savedImageBrightness = SettingsValues
				.getImageBrightnessValue(mPrefs);
		final int savedImageContrast = SettingsValues
				.getImageContrastValue(mPrefs);

		button_ok
				.setText(getResources().getString(R.string.crop_save_text));

		invert_checkBox.setChecked(isColorReversal);
		brightness_dialog_checkBox.setChecked(useScreenBrightness);
		image_brightness_dialog_checkBox.setChecked(useImageBrightness);
		image_contrast_dialog_checkBox.setChecked(useImageContrast);

		brightness_dialog_seekbar.setMax(SCVData.PREF_SCREEN_BRIGHTNESS_MAX);
		brightness_dialog_seekbar.setProgress(savedScreenBrightness);
		brightness_dialog_seekbar.setEnabled(useScreenBrightness);

		image_brightness_dialog_seekbar.setMax(SCVData.PREF_IMAGE_BRIGHTNESS_MAX);
		image_brightness_dialog_seekbar.setProgress(savedImageBrightness);
		image_brightness_dialog_seekbar.setEnabled(useImageBrightness);

		image_contrast_dialog_seekbar.setMax(SCVData.PREF_IMAGE_CONTRAST_MAX);
		image_contrast_dialog_seekbar.setProgress(savedImageContrast);
		image_contrast_dialog_seekbar.setEnabled(useImageContrast);

		screen_brightness_value.setText(String
				.valueOf(savedScreenBrightness));

		image_brightness_value.setText(String
				.valueOf(savedImageBrightness));

		image_contrast_value.setText(String
				.valueOf(savedImageContrast));

		// With inversion on, the image brightness preference is forced off and committed at once,
		// so it stays off even if the dialog is then cancelled.
		if (isColorReversal) {
			if (SettingsValues.getUseImageBrightness(mPrefs)) { // 반전이 켜져있을 경우 이미지 밝기를 false로 강제한다.
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("pref_use_image_brightness", false);
				editor.commit();
				image_brightness_dialog_checkBox.setChecked(false);
			}

			image_brightness_dialog_checkBox.setEnabled(false);
			image_contrast_dialog_checkBox.setEnabled(false);

		} else if (useImageBrightness) {
			invert_checkBox.setEnabled(false);
			image_contrast_dialog_checkBox.setEnabled(false);
		} else if (useImageContrast) {
			invert_checkBox.setEnabled(false);
			image_brightness_dialog_checkBox.setEnabled(false);
		}

		invert_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// Turning inversion off re-enables the other two filters and restores the image
				// brightness preview that matches its switch.
				if (!isChecked){
					image_brightness_dialog_checkBox.setEnabled(true);
					image_contrast_dialog_checkBox.setEnabled(true);
					if (!image_brightness_dialog_checkBox.isChecked()) {
						applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, false, -1);
					} else {
						applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, true, image_brightness_dialog_seekbar.getProgress());
					}

				}else{
					image_brightness_dialog_checkBox.setEnabled(false);
					image_contrast_dialog_checkBox.setEnabled(false);
					applyInvert();
				}
			}
		});

		brightness_dialog_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						brightness_dialog_seekbar.setEnabled(isChecked);

						// Off returns the window to the system brightness; on applies the slider
						// value immediately.
						if (!isChecked) {
							applyScreenBrightness(false, -1);
						} else {
							applyScreenBrightness(true, brightness_dialog_seekbar
									.getProgress());
						}
					}
				});

		image_brightness_dialog_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						image_brightness_dialog_seekbar.setEnabled(isChecked);
						if (!isChecked) {
							invert_checkBox.setEnabled(true);
							image_contrast_dialog_checkBox.setEnabled(true);
							applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, false, -1);
						} else {
							invert_checkBox.setEnabled(false);
							image_contrast_dialog_checkBox.setEnabled(false);
							applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, true, image_brightness_dialog_seekbar.getProgress());
						}
					}
				});

		image_contrast_dialog_checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						image_contrast_dialog_seekbar.setEnabled(isChecked);
						if (!isChecked) {
							invert_checkBox.setEnabled(true);
							image_brightness_dialog_checkBox.setEnabled(true);
							applyImageFilter(SCVData.FILTER_TYPE_IMAGE_CONTRAST, false, -1);
						} else {
							invert_checkBox.setEnabled(false);
							image_brightness_dialog_checkBox.setEnabled(false);
							applyImageFilter(SCVData.FILTER_TYPE_IMAGE_CONTRAST, true, image_contrast_dialog_seekbar.getProgress());
						}
					}
				});

		brightness_dialog_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						// Slider changes are debounced through the handler, which applies only the
						// value reached 100 ms after the last change; the text label updates at
						// once.
						mHandler.postUpdateImageFilter(MSG_UPDATE_SCREEN_BRIGHTNESS, brightness_dialog_seekbar.getProgress());
						screen_brightness_value
								.setText(String.valueOf(brightness_dialog_seekbar
										.getProgress()));

					}
				});

		image_brightness_dialog_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						mHandler.postUpdateImageFilter(MSG_UPDATE_IMAGE_BRIGHTNESS, image_brightness_dialog_seekbar.getProgress());
						image_brightness_value
								.setText(String
										.valueOf(image_brightness_dialog_seekbar
												.getProgress()));
					}
				});

		image_contrast_dialog_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

						mHandler.postUpdateImageFilter(MSG_UPDATE_IMAGE_CONTRAST, image_contrast_dialog_seekbar.getProgress());

						image_contrast_value
								.setText(String
										.valueOf(image_contrast_dialog_seekbar
												.getProgress()));
					}
				});

		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Writes all four switches and all three slider values in one commit, then
				// reapplies them through loadSettingsValues.
				SharedPreferences.Editor editor = mPrefs.edit();

				editor.putBoolean("pref_key_color_reversal_bool",
						invert_checkBox.isChecked());
				editor.putBoolean("SCViewerSharedPref_use_screen_brightness",
						brightness_dialog_checkBox.isChecked());
				editor.putBoolean("pref_use_image_brightness",
						image_brightness_dialog_checkBox.isChecked());
				editor.putBoolean("pref_use_image_contrast",
						image_contrast_dialog_checkBox.isChecked());

				editor.putInt("SCViewerSharedPref_screen_brightness",
						brightness_dialog_seekbar.getProgress());
				editor.putInt("pref_image_brightness",
						image_brightness_dialog_seekbar.getProgress());
				editor.putInt("pref_image_contrast",
						image_contrast_dialog_seekbar.getProgress());
				editor.commit();

				loadSettingsValues();
				invalidateScreen(SCVData.EXE_CURRPAGE);
				dialog.dismiss();
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No preferences were written, so reloading the settings undoes the live previews.
				dialog.dismiss();
				loadSettingsValues();
				invalidateScreen(SCVData.EXE_CURRPAGE);
			}
		});

		button_init.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the controls to their defaults, which also fires their listeners; nothing
				// is saved unless OK is pressed afterwards.
				invert_checkBox.setChecked(false);
				brightness_dialog_checkBox.setChecked(false);
				image_brightness_dialog_checkBox.setChecked(false);
				image_contrast_dialog_checkBox.setChecked(false);
				brightness_dialog_seekbar.setProgress(SCVData.PREF_SCREEN_BRIGHTNESS_DEFAULT_VALUE);
				image_brightness_dialog_seekbar.setProgress(SCVData.PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE);
				image_contrast_dialog_seekbar.setProgress(SCVData.PREF_IMAGE_CONTRAST_DEFAULT_VALUE);
				screen_brightness_value
						.setText(String.valueOf(SCVData.PREF_SCREEN_BRIGHTNESS_DEFAULT_VALUE));
				image_brightness_value
						.setText(String.valueOf(SCVData.PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE));
				image_contrast_value
						.setText(String.valueOf(SCVData.PREF_IMAGE_CONTRAST_DEFAULT_VALUE));
				loadSettingsValues();
				invalidateScreen(SCVData.EXE_CURRPAGE);
			}
		});

		dialog.show();
		mSettingDialog = dialog;
	}

	/**
	 * Opens the browser on the bookmark tab with a 100×130 PNG thumbnail of the displayed page.
	 * The two axes scale separately, so a 1000×1500 page is scaled by 0.1 horizontally and about
	 * 0.087 vertically. Nothing happens when no page is shown.
	 */
	private void showBookMarkList() {
		Intent intent = new Intent(SCVActivity.this,
				FileViewPagerFragmentActivity.class);

		if (mCurrBitmap == null)
			return;

		final int w = mCurrBitmap.getWidth();
		final int h = mCurrBitmap.getHeight();

		final int newWidth = 100;
		final int newHeight = 130;

		final float scaleWidth = ((float) newWidth) / w;
		final float scaleHeight = ((float) newHeight) / h;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(mCurrBitmap, 0, 0, w, h,
				matrix, true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		intent.putExtra(SCVData.INTENT_BITMAP, stream.toByteArray());

		String currDir = mFileManager.getCurrDir();
		if(currDir == null)
			currDir = mLastDir;

		intent.putExtra(SCVData.INTENT_PATH_INFO, mPathInfo);
		intent.putExtra(SCVData.INTENT_LAST_PATH, currDir);
		intent.putExtra(SCVData.INTENT_PAGE_TYPE, "bookmark_tab");
		startActivityForResult(intent, SCVData.REQUEST_PICK_FILE);
	}

	/**
	 * The drawer rebuild is posted instead of called, so it runs on the handler's main looper even
	 * when openManBook calls this from the loading thread.
	 */
	private void setViewMode(boolean isViewerMode) {
		mIsViewMode = isViewerMode;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_MAKE_MENU, 0,0));
	}

	/**
	 * Leaves view mode and drops the page references without recycling them; the view manager
	 * clears its own display.
	 */
	private void closeFile() {
		setViewMode(false);
		/* 이미지 원본 메모리 해제 */
		mComicBitmap = null;
		mSplitBitmap = null;
		mViewMgr.closeFile();
	}

	/**
	 * Toggles the stored inversion flag and redraws through the normal settings path.
	 */
	private void colorReversal() {

		boolean isColorReversalBool = !SettingsValues.isColorReversal(mPrefs);

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("pref_key_color_reversal_bool",
				isColorReversalBool);
		editor.commit();

		loadSettingsValues();

		invalidateScreen(SCVData.EXE_CURRPAGE);

	}

	/**
	 * Turns a scale dialog position into its stored value; positions outside 0–5 fall back to
	 * auto.
	 */
	private void saveScaleModeSetting(int item) {
		String option = getResources().getString(R.string.item_scale_auto);

		switch (item) {
			case 4:
				option = getResources().getString(R.string.item_scale_keep);
				break;

			case 5:
				option = getResources().getString(R.string.item_scale_none);
				break;

			case 1:
				option = getResources().getString(R.string.item_scale_height);
				break;

			case 2:
				option = getResources().getString(R.string.item_scale_width);
				break;

			case 0:
				option = getResources().getString(R.string.item_scale_auto);
				break;

			case 3:
				option = getResources().getString(R.string.item_scale_screen);
				break;

			default:
				break;
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("pref_scale_mode", option);
		editor.commit();
	}

	/**
	 * Positions outside 0–4 store null.
	 */
	private void saveRotateModeSetting(int item) {
		String option = null;

		if (item == 0) {
			option = getResources().getString(R.string.item_rotate_sensor);
		} else if (item == 1) {
			option = getResources().getString(R.string.item_rotate_portrait);
		} else if (item == 2) {
			option = getResources()
					.getString(R.string.item_rotate_portrait_reverse);
		} else if (item == 3) {
			option = getResources()
					.getString(R.string.item_rotate_landscape);
		} else if (item == 4) {
			option = getResources().getString(R.string.item_rotate_landscape_reverse);

		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("pref_rotate_mode", option);
		editor.commit();
	}

	/**
	 * Requests the stored fixed orientation; sensor and any unknown value release the lock with
	 * UNSPECIFIED.
	 */
	private void applyRotateMode(){
		final String PORTRAIT_SCREEN = getResources().getString(R.string.item_rotate_portrait);
		final String REVERSE_PORTRAIT_SCREEN = getResources().getString(R.string.item_rotate_portrait_reverse);
		final String LANDSCAPE_SCREEN = getResources().getString(R.string.item_rotate_landscape);
		final String REVERSE_LANDSCAPE_SCREEN = getResources().getString(R.string.item_rotate_landscape_reverse);

		final String rotateOption = SettingsValues.getRotateMode(mPrefs);

		if (rotateOption.equals(PORTRAIT_SCREEN)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (rotateOption.equals(REVERSE_PORTRAIT_SCREEN)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (rotateOption.equals(LANDSCAPE_SCREEN)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (rotateOption.equals(REVERSE_LANDSCAPE_SCREEN)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Positions outside 0–3 store null.
	 */
	private void saveSplitPageModeSetting(int item) {
		String option = null;

		if (item == 0) {
			option = getResources().getString(R.string.item_onepage);
		} else if (item == 1) {
			option = getResources().getString(R.string.item_twopage);
		} else if (item == 2) {
			option = getResources().getString(R.string.item_autopage);
		} else if (item == 3) {
			option = getResources().getString(R.string.item_mergepage);
		}

		SharedPreferences.Editor editor = mPrefs.edit();

		editor.putString("pref_split_page", option);
		editor.commit();

	}

	private void saveReadingDirectionModeSetting(int item) {
		String option = null;

		if (item == 0) {
			option = getResources().getString(R.string.item_direction_left_to_right);
		} else if (item == 1) {
			option = getResources().getString(R.string.item_direction_right_to_left);
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("pref_reading_direction", option);
		editor.commit();
	}

	/**
	 * Only pages that are already loaded are rebuilt, and those builds go through the throttle;
	 * the view is refreshed even with no page, which covers the intro screen.
	 */
	private void invalidateScreen(int action) {
		MLog.d(TAG, "invalidateScreen()");

		if (mComicBitmap != null) {
			buildBitmapImage(action, 0);
		}

		if (mViewMgr != null) {
			mViewMgr.refreshView();
		}
	}

	/**
	 * Deletes the temp directory under the app directory and the shared PNG. It runs on the loader
	 * thread before each open and again in onDestroy; only a failure on the temp directory shows a
	 * toast.
	 */
	private void removeTempFile() {
		try {
			FileEx tempDir = new FileEx(mPathInfo.temp_path, false);
			if (tempDir.exists() && tempDir.canWrite()) {
				FileEx.deleteWidthSubThings(tempDir);
			}
		} catch (IOException e) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_FILEIO, 0));
			e.printStackTrace();
		}
		try {
			FileEx imgFile = new FileEx(getSharedFilePath()
					+ "/" + SCVData.SHARE_FILE_NAME, false);
			if (imgFile.exists() && imgFile.canWrite()) {
				FileEx.deleteWidthSubThings(imgFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the loader thread. Makes the book FileManager's target, reads the page count,
	 * switches to view mode and resolves the start page. It returns false after posting an error
	 * toast if the archive or file cannot be read.
	 */
	private boolean openManBook(String filename, int initPage) {
		FileEx targetDir = null;
		MLog.d(TAG, "openManBook : " + filename + " initpage : " + initPage);
		boolean success = false;

		try {
			targetDir = new FileEx(filename, true);
		} catch (IOException e) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_FILEIO, 0));
			e.printStackTrace();
		}

		// true tells FileManager to look up the history position; the page it returns is used for
		// non-positive initPage values.
		boolean init = initPage == SCVData.INIT_PAGE_HISTORY;

		try {
			int currPage = mFileManager.setTargetFile(targetDir, init);
			mMaxPage = mFileManager.getSize();
			setViewMode(true);
			mViewMgr.setIntroMsg(false);

			// -2: 마지막 페이지, -1: 첫 페이지
			if (initPage == SCVData.INIT_PAGE_LAST) {
				initPage = mMaxPage;
			} else if (initPage == SCVData.INIT_PAGE_FIRST) {
				initPage = 1;
			} else if (initPage <= 0) {
				initPage = currPage;
			}

			setCurrPage(initPage);

			success = true;

		} catch (ZipException e) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_FILEIO, 0));
			e.printStackTrace();
		} catch (IOException e) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_FILEIO, 0));
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Runs on the main thread once loading is done. Page 0 goes through the intro path, which
	 * draws nothing until a bitmap exists; otherwise the page is decoded as one page and drawn,
	 * with the placeholder shown if decoding fails.
	 */
	private boolean openManBookContinue() {
		boolean success = false;
		MLog.d(TAG, "OpenManBookContinue");
		if (mMaxPage == 0) {
			return false;
		}

		if (mCurrPage == 0) { // INTRO가 보여야할때
			invalidateScreen(SCVData.EXE_FIRSTPAGE);
			success = true;
		} else { // 그림이 보여야 할때
			mPageType = READING_ONEPAGE;
			loadImageWithPage(mCurrPage, SCVData.EXE_CURRPAGE, mPageType);
			if (mComicBitmap == null) {
				MLog.e(TAG, "openManBookContinue() Image Loading Fail");
			}
			invalidateScreen(SCVData.EXE_CURRPAGE);
			success = true;
		}

		return success;
	}

	/**
	 * While a load is running this reports success, so callers show no error toast; false means
	 * there is no previous book.
	 */
	private boolean openPrevBook(int initPage) {
		MLog.d(TAG, "openPrevBook");
		if (mThreadLoading != null && mThreadLoading.isAlive()) {
			MLog.e(TAG, "openPrevBook thread alive");
			return true;
		}

		String foldername = mFileManager.getPrevFolderName();

		MLog.i(TAG, "Prev open_filename : " + foldername);
		if (foldername != null) {
			openManBookThreadStart(foldername, initPage);
			return true;
		}
		return false;
	}

	/**
	 * Same contract as openPrevBook, for the following book.
	 */
	private boolean openNextBook(int initPage) {
		MLog.d(TAG, "openNextBook");
		if (mThreadLoading != null && mThreadLoading.isAlive()) {
			MLog.e(TAG, "openNextBook thread alive");
			return true;
		}

		String foldername = mFileManager.getNextFolderName();
		MLog.i(TAG, "Next open_filename : " + foldername);
		if (foldername != null) {
			openManBookThreadStart(foldername, initPage);
			return true;
		}
		return false;
	}

	/**
	 * Current file sort order, with SCVData.DEFAULT_FILE_SORT when unset.
	 */
	public String getPrefFileSort() {
		return mPrefs.getString("pref_file_sort", SCVData.DEFAULT_FILE_SORT);
	}

	/**
	 * Checks that the file exists, then loads it on a new thread. Returns false only for a missing
	 * file, which also shows a toast; while another load runs it returns true without starting a
	 * second one.
	 */
	private boolean openManBookThreadStart(String filename, int initPage) {
		MLog.d(TAG, "openManBookThreadStart Filename:" + filename);
		// Thread alive
		if (mThreadLoading != null && mThreadLoading.isAlive()) {
			MLog.e(TAG, "thread alive");
			return true;
		}

		String orgName = new File(filename).getName();

		// Splits "/sdcard/a/b.zip" into folder "/sdcard/a/" and name "b.zip" to rebuild the File
		// for the existence check.
		String folderPath = filename.substring(0, filename.lastIndexOf("/")+1);

		File targetFile = new File(folderPath, orgName);

		if (!targetFile.exists()) {
			MLog.d(TAG, "not exists filePath:"
					+ targetFile.getAbsolutePath());
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_TOAST,
					SCVData.MSG_ERROR_NOT_EXIST_FILE, 0));
			return false;
		}

		// Stored in fields before the thread starts, because its Runnable reads them instead of
		// capturing parameters.
		manBookInitPage = initPage;
		manBookTarget = filename;

		mLoadingCircle.setVisibility(View.VISIBLE);

		if (mThreadLoading != null && mThreadLoading.isAlive()) {
			mThreadLoading = null;
		}
		mThreadLoading = new Thread(new Runnable() {

			@Override
			public void run() {


				removeTempFile();
				mThreadLoading.interrupt();

				// The fail message is a 5 s fallback that hides the spinner if opening stalls. The
				// completion message, sent 150 ms after opening, removes any pending fail message
				// and continues on the main thread, even when openManBook failed.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOADING_FAIL), 5000);

				openManBook(manBookTarget, manBookInitPage);

				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOADING_COMPLETE), 150);
			}
		});
		mThreadLoading.start();

		return true;
	}

	private void removeMessage() {
		mHandler.removeMessages(MSG_LOADING_FAIL);
		mHandler.removeMessages(MSG_LOADING_COMPLETE);
	}

	/**
	 * Maps a touch area to an action through the touch layout: layouts 0 and 1 use one code for
	 * the whole screen, layouts 2 to 5 look up the code for the area, and any other layout does
	 * nothing.
	 */
	public synchronized void executeUpDownTouchEvent(int area) {
		MLog.d(TAG, "executeUpDownTouchEvent area: " + area);
		if (!mIsViewMode)
			return;

		int setting = SCVData.EXE_NONE;
		final int TOUCH_LAYOUT = SettingsValues.getTouchLayout(mPrefs);

		switch (TOUCH_LAYOUT) {
			case 0:
			case 1:
				setting = SettingsValues.getExecuteCodeTouchWithLayout(mPrefs,
						TOUCH_LAYOUT);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				setting = SettingsValues.getActionAreaWithLayout(mPrefs,
						TOUCH_LAYOUT, area);
				break;

			default:
				break;
		}

		if (setting == SCVData.EXE_NONE) {
			return;
		}

		processKeyEvent(setting, 0);
	}

	/**
	 * Gives click sound and vibration for an accepted action; while a build is pending, no
	 * feedback is given, matching the build that will be dropped.
	 */
	public void runEffect() {
		if (mHandler.hasMessages(MSG_PENDING_BUILD_BITMAP)) {
			MLog.i(TAG, "Building image");

			return;
		}

		if (mVibrator == null) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}

		if (mSettingsValues.mUseSound) {
			if (audioManager != null) {
				audioManager.playSoundEffect(
						AudioManager.FX_KEYPRESS_STANDARD, FX_VOLUME);
			}
		}

		if (mSettingsValues.mUseVibrator) {
			mVibrator.vibrate(mVibratorDuration);
		}
	}

	/**
	 * Runs the action configured for holding the screen, through the same dispatcher as keys.
	 */
	public void holdScreenEvent() {
		processKeyEvent(SettingsValues.getExecuteCodeHoldScreen(mPrefs), 0);
	}

	/**
	 * Compares the installed versionCode with the one stored in the "VER" preferences. A stored 0
	 * shows the first-run settings dialog, a lower stored value shows the release notes, and
	 * either case then stores the current version, so each shows once per version.
	 */
	private void showInitInfo() {
		MLog.d(TAG, "Show showUpdateInfo");
		PackageManager pm = getPackageManager();
		PackageInfo info;
		try {
			info = pm.getPackageInfo(this.getPackageName(), 0);
			int cur_version = info.versionCode;

			SharedPreferences update_info = getSharedPreferences("VER", MODE_PRIVATE);
			int last_version = update_info.getInt("app_version", 0);

			if (last_version < cur_version) {
				if (last_version == 0) {
					CommonUtils.showSimpleSettingDialog(SCVActivity.this);
				} else {
					CommonUtils.showReleaseNote(SCVActivity.this,
							info.versionName);
				}

				SharedPreferences.Editor editor = update_info.edit();
				editor.putInt("app_version", cur_version);
				editor.commit();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts against a 1.5 base density and rounds half up. At density 2.0, 12 dip gives 24 /
	 * 1.5 + 0.5 = 16.5, truncated to 16.
	 */
	public int getPixelByDIP(float dip) {
		if(displayDensity == -1) {
			final DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			displayDensity = displaymetrics.density;
		}
		return (int) (((dip * displayDensity) / DEFAULT_HDPI_DENSITY_SCALE) + 0.5);
	}

	/**
	 * Deletes the stored history file when the recorded version is 0 or between 10 and 19, and
	 * keeps it for 1–9 and for 20 or above. It runs before onResume's showInitInfo updates the
	 * recorded version.
	 */
	private void convertOldHistory() {
		SharedPreferences update_info = getSharedPreferences("VER", MODE_PRIVATE);
		final int lastVer = update_info.getInt("app_version", 0);

		if ((lastVer < 10 && lastVer > 0) || lastVer >= 20) {
			return;
		}

		if (mPathInfo != null) {
			try {
				final FileEx file = new FileEx(mPathInfo.history_path, false);
				if (file.exists()) {
					FileEx.deleteWidthSubThings(file);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns the hardware button backlight off or leaves it to the system; the keep-screen-on flag
	 * it sets is revised afterwards by loadSettingsValues.
	 */
	private void setButtonBacklight(boolean isButtonBrightness) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		params.buttonBrightness = (isButtonBrightness) ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;

		window.setAttributes(params);
	}

	/**
	 * The two flags are swapped as a pair, so the window is never asked to be fullscreen and
	 * non-fullscreen at once.
	 */
	private void updateTaskBar(boolean isShowTaskBar) {
		if (isShowTaskBar) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Only hides the navigation bar, and only on devices that have one.
	 */
	private void updateNavigationBar(boolean isVisibleNavigationBar) {
		if(CommonUtils.hasNavBar(getResources()) && !isVisibleNavigationBar)
			CommonUtils.setWindowStatusNavHidden(getWindow());
	}

	/**
	 * Folder for the shared PNG; removeTempFile deletes the same file.
	 */
	private String getSharedFilePath() {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath();
	}

	/**
	 * The top of the visible display frame equals the height taken by the status bar; it is 0
	 * while the bar is hidden.
	 */
	public int getStatusBarHeight() {
		Rect visibleFrame= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		return visibleFrame.top;
	}

	// 0:none 1:width 2:height 3:auto 4:screen 5:keep
	private int getScaleModeValue(String mode) {
		// Turns a stored scale string into a fit constant; an unknown string falls back to auto.
		if (mode.equals(getResources().getString(
				R.string.item_scale_none))) {
			return SCVData.VIEW_FIT_NONE;
		} else if (mode.equals(getResources().getString(
				R.string.item_scale_width))) {
			return SCVData.VIEW_FIT_WIDTH;
		} else if (mode.equals(getResources().getString(
				R.string.item_scale_height))) {
			return SCVData.VIEW_FIT_HEIGHT;
		} else if (mode.equals(getResources().getString(
				R.string.item_scale_auto))) {
			return SCVData.VIEW_FIT_AUTO;
		} else if (mode.equals(getResources().getString(
				R.string.item_scale_screen))) {
			return SCVData.VIEW_FIT_SCREEN;
		} else if (mode.equals(getResources().getString(
				R.string.item_scale_keep))) {
			return SCVData.VIEW_FIT_KEEP;
		}
		return SCVData.VIEW_FIT_AUTO;
	}

	/**
	 * An explicit brightness of 0 or more wins. Otherwise the saved value is used when applying
	 * with the setting on, and the system brightness in every other case. Values map as progress /
	 * 100 + 0.01, so 50 becomes 0.51 and 0 becomes 0.01, never a fully dark screen.
	 */
	private void applyScreenBrightness(boolean isApply, int brightness) {
		Window mywindow = getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (brightness >= 0) {
			lp.screenBrightness = ((float) brightness) / 100.f + 0.01f;
		} else if (isApply && mSettingsValues.mUseScreenBrightness) {
			lp.screenBrightness = ((float) SettingsValues
					.getScreenBrightnessValue(mPrefs)) / 100.f + 0.01f;
		} else {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		mywindow.setAttributes(lp);
	}

	// target 1: 밝기, 2: 대비
	private void applyImageFilter(int target, boolean isApply, int progress) {
		// Turning a filter off sends that filter's default value instead of removing it, so the
		// view resets to neutral.
		int value = progress;
		if (!isApply) {
			switch (target) {
				case SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS:
					value = SCVData.PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE;
					break;
				case SCVData.FILTER_TYPE_IMAGE_CONTRAST:
					value = SCVData.PREF_IMAGE_CONTRAST_DEFAULT_VALUE;
					break;
			}
		}
		if(mViewMgr != null)
			mViewMgr.applyImageFilter(target, value);
	}

	private void applyInvert(){
		if(mViewMgr != null)
			mViewMgr.applyImageInvert();
	}
	/**
	 * Opens the crop screen on the current page file through a file URI; on return, REQUEST_CROP
	 * decodes the page again.
	 */
	private void runCropActivity(){
		Intent intent = new Intent();

		String currFilePath =mFileManager.getCurrFilePath();
		if (!mIsViewMode || currFilePath == null) {
			return;
		}
		Uri imageUri = Uri.fromFile(new File(currFilePath));

		intent.setClass(SCVActivity.this, CropImage.class);
		intent.setData(imageUri);
		startActivityForResult(intent, SCVData.REQUEST_CROP);
	}

	/**
	 * Decodes the page, merging two pages in merge mode, then applies the crop setting. The crop
	 * runs only after a successful decode, so the placeholder is never cropped. For example, a
	 * 1000×1500 page with left 10, right 5, top 0 and bottom 20 percent keeps x 100, y 0, size
	 * 850×1200.
	 */
	private boolean loadImageWithPage(int page, int actionCode,int pageType) {

		if (!mIsViewMode) {
			return false;
		}

		boolean result = false;

		String splitMode = SettingsValues.getSplitMode(mPrefs);

		if (splitMode.equals(getResources().getString(R.string.item_mergepage))) {
			result = makeMergeBitmapImage(page, actionCode);
		} else {
			result =  makeSingleBitmapImage(page);
		}
		if(result) {
			if (SettingsValues.getUseCropMode(mPrefs)) {
				try {
					if (mComicBitmap != null && mPrefs != null) {
						float pref_crop_size_left = mPrefs.getFloat("pref_crop_size_left", 0.f);
						float pref_crop_size_right = mPrefs.getFloat("pref_crop_size_right", 0.f);
						float pref_crop_size_top = mPrefs.getFloat("pref_crop_size_top", 0.f);
						float pref_crop_size_bottom = mPrefs.getFloat("pref_crop_size_bottom", 0.f);
						if (pref_crop_size_left + pref_crop_size_right + pref_crop_size_top + pref_crop_size_bottom > 0.f) {
							final int width = mComicBitmap.getWidth();
							final int height = mComicBitmap.getHeight();
							int x = (int) (width * pref_crop_size_left / 100.f);
							int y = (int) (height * pref_crop_size_top / 100.f);
							int nw = (int) (width * (100.f - pref_crop_size_left - pref_crop_size_right) / 100.f);
							int nh = (int) (height * (100.f - pref_crop_size_top - pref_crop_size_bottom) / 100.f);
							if (mComicBitmap != null && !mComicBitmap.isRecycled())
								mComicBitmap = Bitmap.createBitmap(mComicBitmap, x, y, nw, nh);
						}
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Decodes one page into mComicBitmap, doubling the sample size after each failure up to 16. On
	 * total failure it stores the placeholder and returns false; it also resets mMergePageCount to
	 * 1.
	 */
	private boolean makeSingleBitmapImage(int page) {

		MLog.d(TAG, "makeBitmapImage()");

		boolean success = true;
		FileEx targetFile;
		mMergePageCount = 1;

		targetFile = mFileManager.getCurrFile(page, SCVData.TEMP_FILE_NAME,
				true);

		if(targetFile != null) {
			ScaleInfo scaleinfo = calculateSampleSize(targetFile, false);

			do {
				int scale = scaleinfo.getScale();

				// The previous page is recycled before each attempt, which frees memory for the
				// retry; clearComicBitmap does this only while page transitions are off.
				clearComicBitmap();

				mComicBitmap = makeComicImage(targetFile, scale);
				if (mComicBitmap == null) {
					if (scale > DEFAULT_SCALE_IMAGE || !scaleinfo.isValid()) {
						break;
					} else {
						scaleinfo.setScale(scale * 2);
					}
				}
			} while (mComicBitmap == null);
		}
		if (mComicBitmap == null) {
			success = false;
			mComicBitmap = mFailBitmap;
		}
		return success;
	}

	/**
	 * Chooses two neighbouring pages, merges them when both are narrow enough, and otherwise falls
	 * back to one page. Sets mCurrPage to the first page shown and returns whether a valid page
	 * was built.
	 */
	private boolean makeMergeBitmapImage(int currPage, int actionCode) {
		MLog.d(TAG, "mergeBitmapImage() page: " + currPage);

		int page1, page2;
		ScaleInfo scaleinfo1 = null, scaleinfo2 = null;
		FileEx targetFile1 = null, targetFile2 = null;
		boolean loadingSuccess1 = false, loadingSuccess2 = false;
		boolean validPage1, validPage2;
		boolean validPage = false;
		int targetPage = 0;
		// PREV takes the two pages before the current one. NEXT takes the two after the spread,
		// starting one later when two pages are shown: showing 5&6, NEXT gives 7 and 8. Any other
		// action starts at the current page.
		if (actionCode == SCVData.EXE_PREVPAGE) {
			page1 = currPage - 2;
			page2 = currPage - 1;
		} else if (actionCode == SCVData.EXE_NEXTPAGE) {
			if (mMergePageCount == 1) {
				page1 = currPage + 1;
				page2 = currPage + 2;
			} else {
				page1 = currPage + 2;
				page2 = currPage + 3;
			}
		} else {
			page1 = currPage;
			page2 = currPage + 1;
		}

		// check overflow
		validPage1 = page1 > 0 && page1 <= mMaxPage;
		validPage2 = page2 > 0 && page2 <= mMaxPage;

		// Going back from page 2 would pair pages 0 and 1, so page 1 is shown alone.
		if (actionCode == SCVData.EXE_PREVPAGE && page2 == 1) {
			mMergePageCount = 1;
			page1 = 1;
			validPage1 = true;
			validPage2 = false;
		}

		if (validPage1) {
			targetFile1 = mFileManager.getCurrFile(page1,
					SCVData.TEMP_FILE_NAME_ONE, true);
			if (targetFile1 != null) {
				scaleinfo1 = calculateSampleSize(targetFile1, false);
				loadingSuccess1 = true;
			}
		}

		if (validPage2) {
			targetFile2 = mFileManager.getCurrFile(page2,
					SCVData.TEMP_FILE_NAME_TWO, false);
			if (targetFile2 != null) {
				scaleinfo2 = calculateSampleSize(targetFile2, false);
				loadingSuccess2 = true;
			}
		}

		mMergePageCount = 1;
		targetPage = page1;
		// Two pages merge only when both width ratios are within RATIO_TWOPAGE_WIDTH; a wide page
		// is shown alone.
		if (loadingSuccess1 && loadingSuccess2) {
			// 2페이지 병합
			if (scaleinfo1.getWidthRatio() <=  SCVData.RATIO_TWOPAGE_WIDTH && scaleinfo2.getWidthRatio() <=  SCVData.RATIO_TWOPAGE_WIDTH) {
				mMergePageCount = 2;
			}

			// Going back toward a wide page shows page2, the page just before the current one, so
			// no page is skipped.
			if (actionCode == SCVData.EXE_PREVPAGE) {
				if (scaleinfo1.getWidthRatio() > SCVData.RATIO_TWOPAGE_WIDTH
						|| scaleinfo2.getWidthRatio() > SCVData.RATIO_TWOPAGE_WIDTH) {
					targetPage = page2;
				}
			}
		}

		setCurrPage(targetPage);

		if (mMergePageCount == 1) { // 2병합 취소, 1페이지 로딩한다.
			validPage = makeSingleBitmapImage(targetPage);
		} else if (mMergePageCount == 2) {

			// Same doubling retry as makeSingleBitmapImage; one of the two pages may still end up
			// null.
			do {
				int scale = scaleinfo1.getScale();
				clearMergeBitmap1();

				mMergeBitmap1 = makeComicImage(targetFile1, scale);
				if (mMergeBitmap1 == null) {

					if (scale > DEFAULT_SCALE_IMAGE || !scaleinfo1.isValid()) {
						break;
					} else {
						scaleinfo1.setScale(scale * 2);

					}
				}
			} while (mMergeBitmap1 == null);

			do {
				int scale = scaleinfo2.getScale();
				clearMergeBitmap2();

				mMergeBitmap2 = makeComicImage(targetFile2, scale);
				if (mMergeBitmap2 == null) {

					if (scale > DEFAULT_SCALE_IMAGE || !scaleinfo2.isValid()) {
						break;
					} else {
						scaleinfo2.setScale(scale * 2);
					}
				}
			} while (mMergeBitmap2 == null);

			if (mMergeBitmap1 == null && mMergeBitmap2 == null) { //둘다 로딩 실패
				mComicBitmap = mFailBitmap;
				validPage = false;
			} else {
				final String readingDic = SettingsValues
						.getReadingDirection(mPrefs);
				final boolean useCenterMarginOption = SettingsValues
						.getUseCenterMarginMode(mPrefs);

				int centerMargin = SettingsValues.getCenterMargin(mPrefs);
				int movePixelPage1 = 0;
				int movePixelPage2 = 0;
				// Only a negative margin changes merged spreads: each page loses (width / 100) ×
				// margin pixels at its inner edge. A 1000 px page with margin −3 loses 30 px.
				// Right-to-left trims page2's right edge and page1's left edge, because page1 sits
				// on the right.
				if (useCenterMarginOption && mMergeBitmap1 != null && mMergeBitmap2 != null && centerMargin < 0) {
					movePixelPage1 = (mMergeBitmap1.getWidth() / 100)
							* centerMargin;
					movePixelPage2 = (mMergeBitmap2.getWidth() / 100)
							* centerMargin;
				}

				try {

					if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽 -> 왼쪽
						if (movePixelPage2 != 0) {
							mMergeBitmap2 = Bitmap.createBitmap(mMergeBitmap2,
									0, 0, mMergeBitmap2.getWidth()
											+ movePixelPage2, mMergeBitmap2
											.getHeight());
						}
						if (movePixelPage1 != 0) {

							mMergeBitmap1 = Bitmap.createBitmap(mMergeBitmap1,
									Math.abs(movePixelPage1), 0, mMergeBitmap1
											.getWidth()
											+ movePixelPage1, mMergeBitmap1
											.getHeight());
						}

					} else { // 왼쪽 -> 오른쪽
						if (movePixelPage1 != 0) {
							mMergeBitmap1 = Bitmap.createBitmap(mMergeBitmap1,
									0, 0, mMergeBitmap1.getWidth()
											+ movePixelPage1, mMergeBitmap1
											.getHeight());
						}
						if (movePixelPage2 != 0) {
							mMergeBitmap2 = Bitmap.createBitmap(mMergeBitmap2,
									Math.abs(movePixelPage2), 0,
									mMergeBitmap2.getWidth() + movePixelPage2,
									mMergeBitmap2.getHeight());
						}
					}

					if(mMergeBitmap1 != null)
						MLog.i(TAG, "Bitmap1 w:" + mMergeBitmap1.getWidth() + " h:"
							+ mMergeBitmap1.getHeight() + " scale: "
							+ scaleinfo1.getScale());
					if (mMergeBitmap2 != null)
						MLog.i(TAG, "Bitmap2 w:" + mMergeBitmap2.getWidth() + " h:"
							+ mMergeBitmap2.getHeight() + " scale: "
							+ scaleinfo2.getScale());

					// A missing page takes the placeholder size at first and is then resized to
					// match the other page, so both halves are the same width.
					int w1 = (mMergeBitmap1 == null) ? BLANK_IMAGE_WIDTH : mMergeBitmap1
							.getWidth();
					int h1 = (mMergeBitmap1 == null) ? BLANK_IMAGE_HEIGHT : mMergeBitmap1
							.getHeight();
					int w2 = (mMergeBitmap2 == null) ? BLANK_IMAGE_WIDTH : mMergeBitmap2
							.getWidth();
					int h2 = (mMergeBitmap2 == null) ? BLANK_IMAGE_HEIGHT : mMergeBitmap2
							.getHeight();
					int width;
					int height;
					if (mMergeBitmap1 == null && mMergeBitmap2 == null) {
						width = w1 * 2;
						height = h1;
					} else if (mMergeBitmap1 == null) { // 실패한 페이지는 다른 페이지 크기로 채운다
						width = w2 * 2;
						height = h2;
						w1 = w2;
					} else if (mMergeBitmap2 == null) {
						width = w1 * 2;
						height = h1;
						w2 = w1;
					} else {
						// A page counts as small when it is narrower than the area one page gets:
						// half the view width in landscape, the full width in portrait.
						int pageViewWidth;
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							pageViewWidth = mViewMgr.getWidth() / 2;
						} else {
							pageViewWidth = mViewMgr.getWidth();
						}
						boolean isSmall1 = mMergeBitmap1.getWidth() < pageViewWidth;
						boolean isSmall2 = mMergeBitmap2.getWidth() < pageViewWidth;

						// With two large pages of different widths, the wider one is scaled down
						// to the narrower width. Pages of 1200×1800 and 1000×1400 become 1000×1500
						// and 1000×1400; the height is taken from the page whose ScaleInfo width
						// ratio is lower, here 1500.
						if (!isSmall1 && !isSmall2) {
							if (mMergeBitmap1.getWidth() != mMergeBitmap2.getWidth()) {
								// 작은 쪽 폭에 맞춘다
								int minWidth = Math.min(w1, w2);
								if (w1 > minWidth) {
									h1 = (int) (h1 * ((float) minWidth / w1));
									mMergeBitmap1 = Bitmap.createScaledBitmap(
											mMergeBitmap1, minWidth, h1, true);
									w1 = minWidth;
								}
								if (w2 > minWidth) {
									h2 = (int) (h2 * ((float) minWidth / w2));
									mMergeBitmap2 = Bitmap.createScaledBitmap(
											mMergeBitmap2, minWidth, h2, true);
									w2 = minWidth;
								}
								width = minWidth * 2;
								if (scaleinfo1.getWidthRatio() < scaleinfo2.getWidthRatio()) {
									height = h1;
								} else {
									height = h2;
								}
							} else {
								height = Math.max(h1, h2);
								width = w1 * 2;
							}
						} else {
							// Two small pages: the narrower height is stretched to match the wider
							// width. 600×900 and 500×800 give h2 = 600 / 500 × 800 = 960, so the
							// spread is 1200×960.
							if (isSmall1 && isSmall2) {
								if (w1 == w2) {
									width = w2 * 2;
									height = Math.max(h1, h2);
								} else if (w1 > w2) {
									h2 = (int) ((float) w1 / w2 * h2);
									height = Math.max(h1, h2);
									width = w1 * 2;
									w2 = w1;
								} else {
									h1 = (int) ((float) w2 / w1 * h1);
									height = Math.max(h1, h2);
									width = w2 * 2;
									w1 = w2;
								}
							} else if (isSmall1) {
								h1 *= (float) w2 / w1;
								if (h1 > h2) {
									float ratio = h2 / (float) h1;
									h1 = (int) (h1 * ratio);
									w1 = (int) (w2 * ratio);
								} else {
									w1 = w2;
								}
								width = w2 * 2;
								height = h2;
							} else {
								h2 *= (float) w1 / w2;
								if (h2 > h1) {
									float ratio = h1 / (float) h2;
									w2 = (int) (w1 * ratio);
									h2 = (int) (h2 * ratio);
								} else {
									w2 = w1;
								}
								height = h1;
								width = w1 * 2;
							}

							if (isSmall1) {
								mMergeBitmap1 = Bitmap.createScaledBitmap(
										mMergeBitmap1, w1, h1, true);
							}
							if (isSmall2) {
								mMergeBitmap2 = Bitmap.createScaledBitmap(
										mMergeBitmap2, w2, h2, true);
							}
						}
					}

					// RGB_565 uses half the memory of ARGB_8888, and the white fill shows in any
					// gap a narrower page leaves.
					mComicBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.RGB_565);

					Canvas canvas = new Canvas(mComicBitmap);
					canvas.drawColor(Color.WHITE);// 배경을 흰색으로 칠한다.
					// Pages meet at the middle. Left-to-right puts page1 in the left half, pushed
					// right against the middle: width 2000 and w1 933 give leftadd 67, and page2
					// starts at 1001. Right-to-left mirrors this.
					int blank = width / 2;
					float rightadd = 0.f;
					float leftadd = 0.f;

					// leftadd: 1페이지 위치, rightadd: 2페이지 위치
					if (readingDic.equals(getResources().getString(R.string.item_direction_right_to_left))) { // 오른쪽
						// ->
						// 왼쪽
						leftadd = blank + 1;
						rightadd = (w2 >= blank) ? 0 : blank - w2;
					} else { // 왼쪽-> 오른쪽
						leftadd = (w1 < blank) ? blank - w1 : 0;
						rightadd = blank + 1;
					}

					// A page that failed to load is drawn as a black box with the loading-fail
					// text centred in its half.
					if (mMergeBitmap1 == null) { // 페이지 로딩 실패

						Paint paint = new Paint();
						paint.setStyle(Paint.Style.FILL);

						paint.setColor(getResources().getColor(android.R.color.black));
						canvas.drawRect(2 + leftadd, 2, w1 + leftadd - 2, height - 2, paint);

						String strText = getResources().getString(R.string.msg_loding_fail); // 로딩실패
						float y = height / 2;
						paint.setTextSize(getResources().getDimension(R.dimen.imageview_filename_text_size));

						paint.setColor(getResources().getColor(android.R.color.white));
						canvas.drawText(strText, leftadd + (w1 - paint.measureText(strText)) / 2, y, paint);
					} else {
						canvas.drawBitmap(mMergeBitmap1, leftadd, 0, null);
					}

					if (mMergeBitmap2 == null) { // 페이지 로딩 실패
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.FILL);

						paint.setColor(getResources().getColor(android.R.color.black));
						canvas.drawRect(2 + rightadd, 2, w2 + rightadd - 2, height - 2, paint);
						String strText = getResources().getString(R.string.msg_loding_fail);
						float y = height / 2;
						paint.setTextSize(getResources().getDimension(R.dimen.imageview_filename_text_size));

						paint.setColor(getResources().getColor(android.R.color.white));
						canvas.drawText(strText, rightadd + (w2 - paint.measureText(strText)) / 2, y, paint);

					} else {
						canvas.drawBitmap(mMergeBitmap2, rightadd, 0, null);
					}
					validPage = true;

				} catch (OutOfMemoryError e) {
					showToastMessage(SCVData.MSG_TWOPAGE_OUTOFMEMORY);
					mComicBitmap = mFailBitmap;
					e.printStackTrace();
					validPage = false;
				}
			}
		}

		return validPage;
	}

	/**
	 * Decodes a file with the given inSampleSize; returns null when the file is missing, cannot be
	 * decoded, or runs out of memory.
	 */
	private synchronized Bitmap makeComicImage(FileEx targetFile, int scale) {
		BitmapFactory.Options options;
		Bitmap resultImg = null;
		FileInputStream targetFileStream = null;

		try {
			targetFileStream = new FileInputStream(targetFile);
			options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;

			resultImg = BitmapFactory.decodeStream(targetFileStream, null,
					options);

		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (targetFileStream != null) {
				try {
					targetFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return resultImg;
	}

	/**
	 * Reads only the image bounds and picks the power-of-two sample size nearest to the limit,
	 * rounded rather than ceiled. Against a 2048 limit, a 5000×3000 image gives ratio 0.41 and
	 * log2(1 / 0.41) ≈ 1.29, which rounds to 1, so the scale is 2. A 7000 px image rounds 1.77 to
	 * 2, giving 4. An image slightly over the limit keeps scale 1.
	 */
	private ScaleInfo calculateSampleSize(FileEx targetFile,
										  boolean usingSimple) {
		ScaleInfo scaleInfo = new ScaleInfo();

		final int MAX_HEIGHT = SCVData.IMAGE_MAX_SIZE;
		final int MAX_WIDTH = SCVData.IMAGE_MAX_SIZE;

		FileInputStream targetFileStream = null;
		try {
			targetFileStream = new FileInputStream(targetFile);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(targetFileStream, null, options);

			int max_height = 0;
			int max_width = 0;

			// Page images use the fixed IMAGE_MAX_SIZE square; previews use the preview quality
			// setting.
			if (!usingSimple) {
				max_height = MAX_HEIGHT;
				max_width = MAX_WIDTH;
			} else {
				max_height = CommonUtils.getPreviewSize(SettingsValues
						.getPreviewQuality(mPrefs));
				max_width = max_height;
			}

			// Load 사이즈
			int decodeWidth = options.outWidth;
			int decodeHeight = options.outHeight;

			int widthScale;
			if (decodeWidth > max_width || decodeHeight > max_height) {
				// 가장 가까운 2의 거듭제곱으로 축소 비율을 정한다
				double ratio = (double) max_width
						/ Math.max(decodeHeight, decodeWidth);
				widthScale = (int) Math.pow(2,
						(int) Math.round(Math.log(ratio) / Math.log(0.5)));
			} else {
				widthScale = 1;
			}
			// On failure the ScaleInfo keeps its defaults, and the decode loops use isValid to
			// stop.
			scaleInfo.setInfo(decodeWidth, decodeHeight, widthScale);
		} catch (OutOfMemoryError e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (targetFileStream != null) {
				try {
					targetFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return scaleInfo;
	}

	/**
	 * Recycles the page only when page transitions are off; with an effect selected the old bitmap
	 * is left to the garbage collector. The placeholder is never recycled here.
	 */
	private synchronized void clearComicBitmap() {
		if (SettingsValues.getPageTransitionSelect(mPrefs).equals(
				getResources().getString(R.string.item_not_use))) {
			if (mComicBitmap != null && !mComicBitmap.isRecycled() && mComicBitmap != mFailBitmap) {
				mComicBitmap.recycle();
				mComicBitmap = null;
			}
		}
	}

	private synchronized void clearSplitBitmap() {
		if (mSplitBitmap != null && !mSplitBitmap.isRecycled()) {
			mSplitBitmap.recycle();
			mSplitBitmap = null;
		}
	}

	private synchronized void clearMergeBitmap() {
		clearMergeBitmap1();
		clearMergeBitmap2();
	}

	private synchronized void clearMergeBitmap1() {
		if (mMergeBitmap1 != null && !mMergeBitmap1.isRecycled()) {
			mMergeBitmap1.recycle();
			mMergeBitmap1 = null;
		}
	}

	private synchronized void clearMergeBitmap2() {
		if (mMergeBitmap2 != null && !mMergeBitmap2.isRecycled()) {
			mMergeBitmap2.recycle();
			mMergeBitmap2 = null;
		}
	}

	private synchronized void clearFailBitmap() {

		if (mFailBitmap != null && !mFailBitmap.isRecycled()) {
			mFailBitmap.recycle();
			mFailBitmap = null;
		}

	}
	/**
	 * clearComicBitmap runs before clearFailBitmap so that its check against mFailBitmap still
	 * sees the placeholder and does not recycle it twice.
	 */
	private synchronized void clearAllMemory() {
		clearSplitBitmap();
		clearMergeBitmap();
		clearComicBitmap();
		clearFailBitmap();
	}
	/**
	 * Single setter for the page number, so every change is logged.
	 */
	private void setCurrPage(int currPage) {
		MLog.d(TAG, "setCurrPage page: " + currPage);
		mCurrPage = currPage;
	}

	/**
	 * Builds the 560×800 placeholder once: black, with a 2 px white border and the loading-fail
	 * text centred horizontally at y 400, half the height.
	 */
	private void makeFailBitmap() {
		if (mFailBitmap == null) {
			mFailBitmap = Bitmap.createBitmap(BLANK_IMAGE_WIDTH, BLANK_IMAGE_HEIGHT, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(mFailBitmap);
			canvas.drawColor(Color.BLACK);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(android.R.color.white));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			canvas.drawRect(0.0f, 0.0f, BLANK_IMAGE_WIDTH, BLANK_IMAGE_HEIGHT, paint);
			String strText = getResources().getString(R.string.msg_loding_fail);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(getResources().getDimension(R.dimen.imageview_filename_text_size));
			paint.setColor(getResources().getColor(android.R.color.white));
			canvas.drawText(strText, (BLANK_IMAGE_WIDTH - paint.measureText(strText)) / 2.0f, 400.0f, paint);
		}
	}

	/**
	 * Static, holding only a weak reference, so queued delayed messages do not keep a destroyed
	 * activity alive; messages arriving after the activity is gone are dropped.
	 */
	static class SCHandler extends Handler {
		private final WeakReference<SCVActivity> mActivity;

		public SCHandler(SCVActivity activity) {
			mActivity = new WeakReference<SCVActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SCVActivity theApp = mActivity.get();
			if (theApp == null) {
				MLog.e(TAG, "handleMessage scv is null");
				return;
			}

			switch (msg.what) {
				// Loading finished: pending loading messages are removed, the spinner is hidden
				// and the opened book is displayed.
				case MSG_LOADING_COMPLETE:
					theApp.removeMessage();

					if (theApp.mThreadLoading != null && theApp.mThreadLoading.isAlive()){
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					theApp.mLoadingCircle.setVisibility(View.GONE);

					theApp.openManBookContinue();
					break;

				// Fallback after 5 s: hides the spinner only; the completion message still arrives
				// if loading ends later.
				case MSG_LOADING_FAIL:

					theApp.removeMessage();
					if (theApp.mThreadLoading != null && theApp.mThreadLoading.isAlive()){
						try {
							Thread.sleep(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					theApp.mLoadingCircle.setVisibility(View.GONE);

					break;

				case MSG_REVERT_EXIT_STATE:
					theApp.mExitState = false;
					break;
				case MSG_SHOW_TOAST:
					theApp.showToastMessage(msg.arg1);
					break;

				// The slider value travels in arg2; arg1 only repeats the message code.
				case MSG_UPDATE_SCREEN_BRIGHTNESS:
					theApp.applyScreenBrightness(true,msg.arg2);
					break;
				case MSG_UPDATE_IMAGE_BRIGHTNESS:
					theApp.applyImageFilter(SCVData.FILTER_TYPE_IMAGE_BRIGHTNESS, true, msg.arg2);
					break;
				case MSG_UPDATE_IMAGE_CONTRAST:
					theApp.applyImageFilter(SCVData.FILTER_TYPE_IMAGE_CONTRAST, true, msg.arg2);
					break;
				// The throttle window has ended; the buttons are raised above the view again after
				// the new page has been drawn.
				case MSG_PENDING_BUILD_BITMAP:
					theApp.updateButton();
					break;

				case MSG_UPDATE_CENTER_MARGIN_PREVIEW:
					theApp.updateCenterMarginPreview((Dialog)msg.obj, msg.arg2);
					break;

				// Reapplies the user's brightness unless the drawer is open, since makeMenu resets
				// it to the system value.
				case MSG_MAKE_MENU:
					theApp.makeMenu();
					if (!theApp.isOpenDrawerMenu())
						theApp.applyScreenBrightness(true, -1);
					break;

				default:
					break;
			}
		}

		/**
		 * Debounce: a newer value replaces the pending message, so only the value 100 ms after the
		 * last change is applied.
		 */
		public void postUpdateImageFilter(int what, int progress) {
			removeMessages(what);
			sendMessageDelayed(obtainMessage(what, what, progress), 100);
		}

		/**
		 * Same debounce for the center margin preview; the dialog travels as the message object.
		 */
		public void postUpdateCenterMarginPreview(Dialog dialog, int center_margin_value) {
			removeMessages(MSG_UPDATE_CENTER_MARGIN_PREVIEW);
			sendMessageDelayed(obtainMessage(MSG_UPDATE_CENTER_MARGIN_PREVIEW, 0, center_margin_value, dialog), 100);
		}

		/**
		 * Build throttle: while MSG_PENDING_BUILD_BITMAP is queued, requests are dropped.
		 * Otherwise the build runs at once on the caller's thread and the pending message is
		 * posted for mBitmapBuildDuration, which blocks further builds until it fires.
		 */
		public void buildBitmapImage(int actionCode, int gestureCode) {

			if (!hasMessages(MSG_PENDING_BUILD_BITMAP)) {
				SCVActivity activity = mActivity.get();
				if (activity != null) {
					activity.buildBitmapImage2(actionCode, gestureCode);
					sendMessageDelayed(obtainMessage(MSG_PENDING_BUILD_BITMAP),
							activity.mBitmapBuildDuration);
				}
			}
		}
	}

	/**
	 * The reading position is also saved here, in case the process is killed after the activity
	 * goes to the background.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		MLog.d(TAG, "onSaveInstanceState");
		updateHistory();
	}

	/**
	 * Sets every working path from the app's private directory: temp/ for extracted files, and the
	 * history and bookmark files beside it. It must run before FileManager.init, which takes
	 * mPathInfo.
	 */
	public void initPathInfo() {
		PathInfo tempInfo = new PathInfo();
		tempInfo.sdcard_path = Environment
				.getExternalStorageDirectory().getAbsolutePath();
		tempInfo.data_path = Environment.getDataDirectory()
				.getAbsolutePath();

		tempInfo.app_dir = getDir("", MODE_PRIVATE).getAbsolutePath();
		tempInfo.temp_path = tempInfo.app_dir + "/temp/";
		tempInfo.history_path = tempInfo.app_dir + "/" + SCVData.FILE_HISTORY;
		tempInfo.bookmark_path = tempInfo.app_dir + "/" + SCVData.FILE_BOOKMARK;

		mPathInfo = tempInfo;
		MLog.d(TAG, "sdcardPath_ : " + tempInfo.sdcard_path);
		MLog.d(TAG, "dataPath_ : " + tempInfo.data_path);
		MLog.d(TAG, "new app_dir : " + tempInfo.app_dir);
		MLog.d(TAG, "new temp_path : " + tempInfo.temp_path);
		MLog.d(TAG, "new history_path : " + tempInfo.history_path);
	}
}
