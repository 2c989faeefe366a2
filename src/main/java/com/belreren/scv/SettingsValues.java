package com.belreren.scv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.belreren.scv.util.MLog;

public class SettingsValues {
    private static final String TAG = SettingsValues.class.getSimpleName();

    public String[] mSubMenuSettings;
    public boolean mUseSaveLastPage;
    public boolean mUseTaskBar;
    public boolean mVisibleNavigationBar;
    public boolean mUseHamburgerMenu;
    public boolean mUseSound;
    public boolean mUseVibrator;
    public boolean mUseGestureMove;
    public boolean mUseFileNameField;
    public boolean mIsAlwaysScreenOn;
    public boolean mIsLightOn;
    public boolean mUseMagnifyingGlass;
    public boolean mIsAutoOpenFile;
    public boolean mUseScreenBrightness;
    public boolean mUsePreviewPrebuilt;

    public String mButtonEnableOption;
    public String mPreviewQuality;

    public int mMagnifyingGlassSize;
    public int mMagnifyGlassPosition;
    public int mLongpressDuration;

    public SettingsValues(SharedPreferences prefs, Context context) {
        mUseSaveLastPage      = prefs.getBoolean("pref_key_use_save_lastpage", true);
        mUseTaskBar           = prefs.getBoolean("pref_taskbar", true);
        mVisibleNavigationBar = prefs.getBoolean("pref_navigation_bar", true);
        mUseHamburgerMenu     = prefs.getBoolean("pref_use_hambug_menu", true);
        mUseSound             = prefs.getBoolean("pref_key_use_sound", false);
        mUseVibrator          = prefs.getBoolean("pref_key_use_vibrate", true);
        mUseGestureMove       = prefs.getBoolean("pref_key_use_gesture_move", true);
        mUseFileNameField     = prefs.getBoolean("pref_display_filename", true);
        mIsAlwaysScreenOn     = prefs.getBoolean("pref_key_use_always_screen_on", true);
        mIsLightOn            = prefs.getBoolean("pref_key_lighting_off_button", true);
        mUseMagnifyingGlass   = prefs.getBoolean("pref_key_use_magnifying_glass", true);
        mIsAutoOpenFile       = prefs.getBoolean("pref_key_use_auto_open_file", true);
        mUseScreenBrightness  = prefs.getBoolean("SCViewerSharedPref_use_screen_brightness", false);
        mButtonEnableOption   = prefs.getString("pref_key_enable_buttons", "use");
        mMagnifyingGlassSize  = Integer.parseInt(prefs.getString("pref_key_magnifying_glass_size", "4"));
        mMagnifyGlassPosition = Integer.parseInt(prefs.getString("pref_key_magnifying_glass_position", "0"));
        mLongpressDuration    = Integer.parseInt(prefs.getString("pref_key_longpress_duration", "700"));
        mUsePreviewPrebuilt   = prefs.getBoolean("pref_key_use_preview_prebuilt",false);
        mPreviewQuality       = prefs.getString("pref_key_preview_quality",context.getResources().getString(R.string.value_item_high));

        mSubMenuSettings = new String[9];

        mSubMenuSettings[0] = prefs.getString("pref_key_submenu_settings_00",Integer.toString(101));
        mSubMenuSettings[1] = prefs.getString("pref_key_submenu_settings_01",Integer.toString(102));
        mSubMenuSettings[2] = prefs.getString("pref_key_submenu_settings_02",Integer.toString(103));
        mSubMenuSettings[3] = prefs.getString("pref_key_submenu_settings_03",Integer.toString(104));
        mSubMenuSettings[4] = prefs.getString("pref_key_submenu_settings_04",Integer.toString(106));
        mSubMenuSettings[5] = prefs.getString("pref_key_submenu_settings_05",Integer.toString(109));
        mSubMenuSettings[6] = prefs.getString("pref_key_submenu_settings_06",Integer.toString(111));
        mSubMenuSettings[7] = prefs.getString("pref_key_submenu_settings_07",Integer.toString(112));
        mSubMenuSettings[8] = prefs.getString("pref_key_submenu_settings_08",Integer.toString(108));

    }

    public static String getScaleMode(SharedPreferences prefs) {
        return prefs.getString("pref_scale_mode","auto");
    }

    public static String getRotateMode(SharedPreferences prefs) {
        return prefs.getString("pref_rotate_mode","none");
    }

    public static String getFileSort(SharedPreferences prefs) {
        return prefs.getString("pref_file_sort","10");
    }

    public static String getReadingDirection(SharedPreferences prefs) {
        return prefs.getString("pref_reading_direction","lefttoright");
    }

    public static String getSplitMode(SharedPreferences prefs) {
        return prefs.getString("pref_split_page","autopage");
    }

    public static String getPreviewQuality(SharedPreferences prefs) {
        return prefs.getString("pref_key_preview_quality","high");
    }

    public static boolean isColorReversal(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_color_reversal_bool", false);
    }

    public static int getCenterMargin(SharedPreferences prefs) {
        return prefs.getInt("SCViewerSharedPref_center_margin", 0);
    }

    public static boolean getUseScreenBrightness(SharedPreferences prefs) {
        return prefs.getBoolean("SCViewerSharedPref_use_screen_brightness", false);
    }

    public static int getScreenBrightnessValue(SharedPreferences prefs) {
        return prefs.getInt("SCViewerSharedPref_screen_brightness", 50);
    }

    public static boolean getUseImageBrightness(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_image_brightness", false);
    }

    public static int getImageBrightnessValue(SharedPreferences prefs) {
        return prefs.getInt("pref_image_brightness", 49);
    }

    public static boolean getUseImageContrast(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_image_contrast", false);
    }

    public static int getImageContrastValue(SharedPreferences prefs) {
        return prefs.getInt("pref_image_contrast", 99);
    }

    public static boolean getUseCropMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_crop_mode", true);
    }

    public static boolean getUseCropSyncMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_crop_sync_mode", false);
    }

    public static boolean getUseCenterMarginMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_center_margin_mode", true);
    }

    public static boolean getUsePreviewPrebuilt(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_use_preview_prebuilt",false);
    }

    public static boolean getSupportHiddenFiles(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_file_show_hidden_items", false);
    }

    public static int getTouchLayout(SharedPreferences prefs) {
        return prefs.getInt("pref_touch_layout_number", 2);
    }

    public static String getPasswordString(SharedPreferences prefs) {
        return prefs.getString("pref_key_password_string", "");
    }

    public static String getPageTransitionSelect(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_select_new", "none");
    }

    public static String getPageTransitionUseCase(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_use_case_new", "transition_gesture_touch");
    }

    public static String getPageTransitionDuration(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_duration_new", "item_transitions_duration_normal");
    }

    public static int getExecuteCodeTouchWithLayout(SharedPreferences prefs, int layout) {
        final String defExecuteNextPage = "12";
        final String defNoneTouch = defExecuteNextPage;
        int number = Integer.parseInt(defExecuteNextPage);

        if( layout == 0 ) {
            number = Integer.parseInt(prefs.getString("pref_key_touch_none_touch_screen", defNoneTouch));
        } else {
            number = Integer.parseInt(prefs.getString("pref_key_touch_screen", defExecuteNextPage));
        }
        return number;
    }

    public static boolean getVisibilityAreaWithLayout(SharedPreferences prefs, int layout) {

        boolean visibility = false;

        switch(layout) {
            case 2:
                visibility = prefs.getBoolean("pref_key_touch_screen21_visible", false);
                break;
            case 3:
                visibility = prefs.getBoolean("pref_key_touch_screen22_visible", false);
                break;
            case 4:
                visibility = prefs.getBoolean("pref_key_touch_screen4_visible", false);
                break;
            case 5:
                visibility = prefs.getBoolean("pref_key_touch_screen6_visible", false);
                break;
        }
        return visibility;
    }

    public static int getActionWithGesture(SharedPreferences prefs, int gesture) {
        final String defNextPage = "22";

        String key = "0";
        switch( gesture) {
            case 20: key = prefs.getString("pref_key_geture_control_right", defNextPage); break;
            case 21: key = prefs.getString("pref_key_geture_control_left", defNextPage ); break;
            default: key = "0"; break;
        }
        return Integer.valueOf(key);
    }

    public static String getGestureSensitivity(SharedPreferences prefs) {
        return prefs.getString("pref_key_gesture_sensitivity", "normal");
    }

    public static int getActionAreaWithLayout(SharedPreferences prefs, int layout, int area){
        final String defExecuteNextPage = "12";
        final String defExecutePrevPage = "11";
        String key = "0";

        switch(layout) {
            case 2:
                switch(area) {
                    case 1:
                        key = prefs.getString("pref_key_touch_screen21_area1", defExecutePrevPage);
                        break;
                    case 2:
                        key = prefs.getString("pref_key_touch_screen21_area2", defExecuteNextPage);
                        break;
                }
                break;
            case 3:
                switch(area) {
                    case 1:
                        key = prefs.getString("pref_key_touch_screen22_area1", defExecutePrevPage);
                        break;
                    case 2:
                        key = prefs.getString("pref_key_touch_screen22_area2", defExecuteNextPage);
                        break;
                }
                break;
            case 4:
                switch(area) {
                    case 1:
                        key = prefs.getString("pref_key_touch_screen4_area1", defExecutePrevPage);
                        break;
                    case 2:
                        key = prefs.getString("pref_key_touch_screen4_area2", defExecuteNextPage);
                        break;
                    case 3:
                        key = prefs.getString("pref_key_touch_screen4_area3", defExecutePrevPage);
                        break;
                    case 4:
                        key = prefs.getString("pref_key_touch_screen4_area4", defExecuteNextPage);
                        break;
                }
                break;
            case 5:
                switch(area) {
                    case 1:
                        key = prefs.getString("pref_key_touch_screen6_area1", defExecutePrevPage);
                        break;
                    case 2:
                        key = prefs.getString("pref_key_touch_screen6_area2", defExecuteNextPage);
                        break;
                    case 3:
                        key = prefs.getString("pref_key_touch_screen6_area3", defExecutePrevPage);
                        break;
                    case 4:
                        key = prefs.getString("pref_key_touch_screen6_area4", defExecuteNextPage);
                        break;
                    case 5:
                        key = prefs.getString("pref_key_touch_screen6_area5", defExecutePrevPage);
                        break;
                    case 6:
                        key = prefs.getString("pref_key_touch_screen6_area6", defExecuteNextPage);
                        break;
                }
                break;
        }
        return Integer.valueOf(key);
    }

    public static int getExecuteCodeHoldScreen(SharedPreferences prefs) {
        return Integer.parseInt(prefs.getString("pref_key_hold_the_screen", "30"));
    }


    public static int getExecuteCodeLeftButton(SharedPreferences prefs) {
        return Integer.parseInt(prefs.getString("pref_key_left_button", "11"));
    }

    public static int getExecuteCodeRightButton(SharedPreferences prefs) {
        return Integer.parseInt(prefs.getString("pref_key_right_button", "12"));
    }


    public static int getKeyExecuteCode(SharedPreferences prefs, int key) {
        final String defExecuteNextPage = "12";
        final String defExecutePrevPage = "11";
        final String defNone = "0";
        int number = Integer.parseInt(defExecuteNextPage);
        MLog.d(TAG, "getKeyExecuteCode eventCode:" + key);

        switch( key ) {
            case KeyEvent.KEYCODE_VOLUME_UP:   number = Integer.parseInt(prefs.getString("pref_key_volume_up", defNone ));        break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: number = Integer.parseInt(prefs.getString("pref_key_volume_down", defNone ));      break;
            case KeyEvent.KEYCODE_DPAD_UP:     number = Integer.parseInt(prefs.getString("pref_key_trackball_up", defNone ));     break;
            case KeyEvent.KEYCODE_DPAD_DOWN:   number = Integer.parseInt(prefs.getString("pref_key_trackball_down", defNone ));   break;
            case KeyEvent.KEYCODE_DPAD_LEFT:   number = Integer.parseInt(prefs.getString("pref_key_trackball_left", defExecutePrevPage ));   break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:  number = Integer.parseInt(prefs.getString("pref_key_trackball_right", defExecuteNextPage ));  break;
            case KeyEvent.KEYCODE_ENTER:       number = Integer.parseInt(prefs.getString("pref_key_enter", defExecuteNextPage ));   break;
            default:                                     number = 0;break;
        }

        return number;
    }

    public static String getMyComicsFolder(SharedPreferences prefs) {
        return prefs.getString("pref_mycomics_folder","0");
    }

    public static boolean getUseMyComicsFolderDefault(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_use_mycomics_folder_default",false);
    }
}
