/*
 * Reads the viewer's user settings from a SharedPreferences store, substituting a built-in default
 * for any key that has never been written. The constructor copies one group of settings into
 * public fields once. Static getters read other settings, or re-read some of the same keys, at the
 * moment they are called. Several getters store numbers as strings and convert them with
 * Integer.parseInt, so a stored value that is not a decimal integer makes parseInt throw
 * NumberFormatException. The touch, gesture and key getters turn a layout, area, gesture or key
 * code into an integer action code.
 */
package com.belreren.scv;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.belreren.scv.util.MLog;

public class SettingsValues {
    /**
     * Used only by the debug log in getKeyExecuteCode.
     */
    private static final String TAG = SettingsValues.class.getSimpleName();

    /**
     * Has SCVData.SCV_MYMENU_NUMBER entries; the constructor fills indexes 0 to 8 with numeric
     * strings, not ints.
     */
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
    public boolean mIsLightOff;
    public boolean mUseMagnifyingGlass;
    public boolean mIsAutoOpenFile;
    public boolean mUseScreenBrightness;
    public boolean mUsePreviewPrebuilt;

    /**
     * String options read with getString, unlike the integer-valued settings below, which are also
     * stored as strings but parsed into ints.
     */
    public String mButtonEnableOption;
    public String mPreviewQuality;

    /**
     * These three are stored as strings and parsed in the constructor, so a non-numeric stored
     * value makes construction throw.
     */
    public int mMagnifyingGlassSize;
    public int mMagnifyGlassPosition;
    public int mLongpressDuration;

    /**
     * Each preference is read exactly once here, so the fields do not follow later preference
     * edits by themselves. The context is needed only to resolve the preview-quality default from
     * resources.
     */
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
        mIsLightOff           = prefs.getBoolean("pref_key_lighting_off_button", true);
        mUseMagnifyingGlass   = prefs.getBoolean("pref_key_use_magnifying_glass", true);
        mIsAutoOpenFile       = prefs.getBoolean("pref_key_use_auto_open_file", true);
        // Uses the same key and default as getUseScreenBrightness, so both report the same value
        // for the same stored state.
        mUseScreenBrightness  = prefs.getBoolean("SCViewerSharedPref_use_screen_brightness", SCVData.PREF_CUSTOM_SCREENS_BRIGHTNESS_DEFAULT_VALUE);
        mButtonEnableOption   = prefs.getString("pref_key_enable_buttons", SCVData.DEFAULT_BUTTONS_ENALBE_OPTION);
        // For example, an unset size key yields "4", which is parsed to 4.
        mMagnifyingGlassSize  = Integer.parseInt(prefs.getString("pref_key_magnifying_glass_size", "4"));
        mMagnifyGlassPosition = Integer.parseInt(prefs.getString("pref_key_magnifying_glass_position", "0"));
        mLongpressDuration    = Integer.parseInt(prefs.getString("pref_key_longpress_duration", "700"));
        mUsePreviewPrebuilt   = prefs.getBoolean("pref_key_use_preview_prebuilt",false);
        // The static getPreviewQuality reads this key with the literal "high" as its default,
        // while this line takes its default from a string resource.
        mPreviewQuality       = prefs.getString("pref_key_preview_quality",context.getResources().getString(R.string.value_item_high));

        // This line and the next nine need SCV_MYMENU_NUMBER to be at least 9, or index 8 throws
        // ArrayIndexOutOfBoundsException; any entries beyond index 8 stay null.
        mSubMenuSettings = new String[SCVData.SCV_MYMENU_NUMBER];

        // Each slot's default is the decimal string of an SCVData menu constant, so an unset slot
        // 0 holds Integer.toString(SCV_MYMENU_GOTO).
        mSubMenuSettings[0] = prefs.getString("pref_key_submenu_settings_00",Integer.toString(SCVData.SCV_MYMENU_GOTO));
        mSubMenuSettings[1] = prefs.getString("pref_key_submenu_settings_01",Integer.toString(SCVData.SCV_MYMENU_SCALE));
        mSubMenuSettings[2] = prefs.getString("pref_key_submenu_settings_02",Integer.toString(SCVData.SCV_MYMENU_SPLIT));
        mSubMenuSettings[3] = prefs.getString("pref_key_submenu_settings_03",Integer.toString(SCVData.SCV_MYMENU_ROTATE));
        mSubMenuSettings[4] = prefs.getString("pref_key_submenu_settings_04",Integer.toString(SCVData.SCV_MYMENU_READING_DIRECTION));
        mSubMenuSettings[5] = prefs.getString("pref_key_submenu_settings_05",Integer.toString(SCVData.SCV_MYMENU_CENTER_MARGIN));
        mSubMenuSettings[6] = prefs.getString("pref_key_submenu_settings_06",Integer.toString(SCVData.SCV_MYMENU_CROP));
        mSubMenuSettings[7] = prefs.getString("pref_key_submenu_settings_07",Integer.toString(SCVData.SCV_MYMENU_BRIGHTNESS));
        mSubMenuSettings[8] = prefs.getString("pref_key_submenu_settings_08",Integer.toString(SCVData.SCV_MYMENU_BOOKMARK));

    }

    public static String getScaleMode(SharedPreferences prefs) {
        return prefs.getString("pref_scale_mode",SCVData.PREF_DEFAULT_SCALE_MODE);
    }

    public static String getRotateMode(SharedPreferences prefs) {
        return prefs.getString("pref_rotate_mode","none");
    }

    public static String getFileSort(SharedPreferences prefs) {
        return prefs.getString("pref_file_sort",SCVData.DEFAULT_FILE_SORT);
    }

    public static String getReadingDirection(SharedPreferences prefs) {
        return prefs.getString("pref_reading_direction",SCVData.PREF_DEFAULT_READING_DIRECTION);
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

    /**
     * Read with getInt, so this key has to be stored as an int; a string stored under it makes
     * getInt throw ClassCastException.
     */
    public static int getCenterMargin(SharedPreferences prefs) {
        return prefs.getInt("SCViewerSharedPref_center_margin", SCVData.PREF_CENTER_MARGIN_DEFAULT_VALUE);
    }

    public static boolean getUseScreenBrightness(SharedPreferences prefs) {
        return prefs.getBoolean("SCViewerSharedPref_use_screen_brightness", SCVData.PREF_CUSTOM_SCREENS_BRIGHTNESS_DEFAULT_VALUE);
    }

    public static int getScreenBrightnessValue(SharedPreferences prefs) {
        return prefs.getInt("SCViewerSharedPref_screen_brightness", SCVData.PREF_SCREEN_BRIGHTNESS_DEFAULT_VALUE);
    }

    public static boolean getUseImageBrightness(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_image_brightness", SCVData.PREF_CUSTOM_IMAGE_BRIGHTNESS_DEFAULT_VALUE);
    }

    public static int getImageBrightnessValue(SharedPreferences prefs) {
        return prefs.getInt("pref_image_brightness", SCVData.PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE);
    }

    public static boolean getUseImageContrast(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_image_contrast", SCVData.PREF_CUSTOM_IMAGE_CONTRAST_DEFAULT_VALUE);
    }

    public static int getImageContrastValue(SharedPreferences prefs) {
        return prefs.getInt("pref_image_contrast", SCVData.PREF_IMAGE_CONTRAST_DEFAULT_VALUE);
    }

    public static boolean getUseCropMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_crop_mode", SCVData.PREF_DEFAULT_USE_CROP_MODE);
    }

    public static boolean getUseCropSyncMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_crop_sync_mode", SCVData.PREF_DEFAULT_USE_CROP_SYNC_MODE);
    }

    public static boolean getUseCenterMarginMode(SharedPreferences prefs) {
        return prefs.getBoolean("pref_use_center_margin_mode", SCVData.PREF_DEFAULT_USE_CENTER_MARGIN_MODE);
    }

    /**
     * Same key and default as the constructor's mUsePreviewPrebuilt, but this reads the value at
     * call time.
     */
    public static boolean getUsePreviewPrebuilt(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_use_preview_prebuilt",false);
    }

    public static boolean getSupportHiddenFiles(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_file_show_hidden_items", SCVData.PREF_DEFAULT_FILE_SHOW_HIDDEN_ITEMS);
    }

    public static int getTouchLayout(SharedPreferences prefs) {
        return prefs.getInt("pref_touch_layout_number", SCVData.PREF_DEFAULT_TOUCH_LAYOUT_NUMBER);
    }

    public static String getPasswordString(SharedPreferences prefs) {
        return prefs.getString("pref_key_password_string", SCVData.PREF_DEFAULT_PASSWORD_STRING);
    }

    public static String getPageTransitionSelect(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_select_new", SCVData.PREF_DEFAULT_PAGE_TRANSITIONS_SELECT);
    }

    public static String getPageTransitionUseCase(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_use_case_new", SCVData.PREF_DEFAULT_PAGE_TRANSITIONS_USE_CASE);
    }

    public static String getPageTransitionDuration(SharedPreferences prefs) {
        return prefs.getString("pref_key_page_transitions_duration_new", SCVData.PREF_DEFAULT_PAGE_TRANSITIONS_DURATION);
    }

    /**
     * Only layout 0 reads the "none_touch" key; every other value, including negative or unknown
     * layouts, reads "pref_key_touch_screen". Either way an unset key yields the code "12".
     */
    public static int getExecuteCodeTouchWithLayout(SharedPreferences prefs, int layout) {
        final String defExecuteNextPage = "12";
        int number;

        if( layout == 0 ) {
            number = Integer.parseInt(prefs.getString("pref_key_touch_none_touch_screen", defExecuteNextPage));
        } else {
            number = Integer.parseInt(prefs.getString("pref_key_touch_screen", defExecuteNextPage));
        }
        return number;
    }

    /**
     * Layouts 2, 3, 4 and 5 map to the key suffixes 21, 22, 4 and 6. For example, layout 5 reads
     * "pref_key_touch_screen6_visible". Any other layout returns false without reading a
     * preference.
     */
    public static boolean getVisibilityAreaWithLayout(SharedPreferences prefs, int layout) {

        boolean visibility = false;

        switch(layout) {
            case 2:
                visibility = prefs.getBoolean("pref_key_touch_screen21_visible", SCVData.DEFAULT_AREA_VISIBILITY_OPTION);
                break;
            case 3:
                visibility = prefs.getBoolean("pref_key_touch_screen22_visible", SCVData.DEFAULT_AREA_VISIBILITY_OPTION);
                break;
            case 4:
                visibility = prefs.getBoolean("pref_key_touch_screen4_visible", SCVData.DEFAULT_AREA_VISIBILITY_OPTION);
                break;
            case 5:
                visibility = prefs.getBoolean("pref_key_touch_screen6_visible", SCVData.DEFAULT_AREA_VISIBILITY_OPTION);
                break;
        }
        return visibility;
    }

    /**
     * Only the two gesture constants are looked up. Any other gesture falls through to "0" and
     * returns 0. Stored values are parsed, so they must be numeric strings.
     */
    public static int getActionWithGesture(SharedPreferences prefs, int gesture) {
        String actionCode;
        switch( gesture) {
            case SCVData.EXE_RIGHT_GESTURE: actionCode = prefs.getString("pref_key_geture_control_right", SCVData.PREF_DEFAULT_GESTURE_CONTROLS); break;
            case SCVData.EXE_LEFT_GESTURE: actionCode = prefs.getString("pref_key_geture_control_left", SCVData.PREF_DEFAULT_GESTURE_CONTROLS ); break;
            default: actionCode = "0"; break;
        }
        return Integer.parseInt(actionCode);
    }

    public static String getGestureSensitivity(SharedPreferences prefs) {
        return prefs.getString("pref_key_gesture_sensitivity", SCVData.PREF_DEFAULT_GESTURE_SENSIVILITY);
    }

    /**
     * Layouts 2 and 3 accept areas 1 to 2, layout 4 accepts 1 to 4, and layout 5 accepts 1 to 6.
     * Odd areas default to "11" and even areas to "12". For example, layout 4 area 3 reads
     * "pref_key_touch_screen4_area3" with default "11". An unknown layout, or an area outside its
     * layout's range, leaves actionCode at "0" and returns 0.
     */
    public static int getActionAreaWithLayout(SharedPreferences prefs, int layout, int area){
        final String defExecuteNextPage = "12";
        final String defExecutePrevPage = "11";
        String actionCode = "0";

        switch(layout) {
            case 2:
                switch(area) {
                    case 1:
                        actionCode = prefs.getString("pref_key_touch_screen21_area1", defExecutePrevPage);
                        break;
                    case 2:
                        actionCode = prefs.getString("pref_key_touch_screen21_area2", defExecuteNextPage);
                        break;
                }
                break;
            case 3:
                switch(area) {
                    case 1:
                        actionCode = prefs.getString("pref_key_touch_screen22_area1", defExecutePrevPage);
                        break;
                    case 2:
                        actionCode = prefs.getString("pref_key_touch_screen22_area2", defExecuteNextPage);
                        break;
                }
                break;
            case 4:
                switch(area) {
                    case 1:
                        actionCode = prefs.getString("pref_key_touch_screen4_area1", defExecutePrevPage);
                        break;
                    case 2:
                        actionCode = prefs.getString("pref_key_touch_screen4_area2", defExecuteNextPage);
                        break;
                    case 3:
                        actionCode = prefs.getString("pref_key_touch_screen4_area3", defExecutePrevPage);
                        break;
                    case 4:
                        actionCode = prefs.getString("pref_key_touch_screen4_area4", defExecuteNextPage);
                        break;
                }
                break;
            case 5:
                switch(area) {
                    case 1:
                        actionCode = prefs.getString("pref_key_touch_screen6_area1", defExecutePrevPage);
                        break;
                    case 2:
                        actionCode = prefs.getString("pref_key_touch_screen6_area2", defExecuteNextPage);
                        break;
                    case 3:
                        actionCode = prefs.getString("pref_key_touch_screen6_area3", defExecutePrevPage);
                        break;
                    case 4:
                        actionCode = prefs.getString("pref_key_touch_screen6_area4", defExecuteNextPage);
                        break;
                    case 5:
                        actionCode = prefs.getString("pref_key_touch_screen6_area5", defExecutePrevPage);
                        break;
                    case 6:
                        actionCode = prefs.getString("pref_key_touch_screen6_area6", defExecuteNextPage);
                        break;
                }
                break;
        }
        // Every stored area code goes through parseInt, so each must hold a decimal integer
        // string.
        return Integer.parseInt(actionCode);
    }

    public static int getExecuteCodeHoldScreen(SharedPreferences prefs) {
        // The defaults here and in the two button getters are parsed too, giving 30, 11 and 12
        // when unset.
        return Integer.parseInt(prefs.getString("pref_key_hold_the_screen", "30"));
    }


    public static int getExecuteCodeLeftButton(SharedPreferences prefs) {
        return Integer.parseInt(prefs.getString("pref_key_left_button", "11"));
    }

    public static int getExecuteCodeRightButton(SharedPreferences prefs) {
        return Integer.parseInt(prefs.getString("pref_key_right_button", "12"));
    }


    /**
     * Only seven Android key codes are looked up. Volume and D-pad up and down default to "0",
     * D-pad left to "11", and D-pad right and Enter to "12". Any other key returns
     * SCVData.EXE_NONE directly, without touching preferences.
     */
    public static int getKeyExecuteCode(SharedPreferences prefs, int key) {
        final String defExecuteNextPage = "12";
        final String defExecutePrevPage = "11";
        final String defNone = "0";
        int number;
        // Logs every call, including keys that are not mapped.
        MLog.d(TAG, "getKeyExecuteCode eventCode:" + key);

        switch( key ) {
            case KeyEvent.KEYCODE_VOLUME_UP:   number = Integer.parseInt(prefs.getString("pref_key_volume_up", defNone ));        break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: number = Integer.parseInt(prefs.getString("pref_key_volume_down", defNone ));      break;
            case KeyEvent.KEYCODE_DPAD_UP:     number = Integer.parseInt(prefs.getString("pref_key_trackball_up", defNone ));     break;
            case KeyEvent.KEYCODE_DPAD_DOWN:   number = Integer.parseInt(prefs.getString("pref_key_trackball_down", defNone ));   break;
            case KeyEvent.KEYCODE_DPAD_LEFT:   number = Integer.parseInt(prefs.getString("pref_key_trackball_left", defExecutePrevPage ));   break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:  number = Integer.parseInt(prefs.getString("pref_key_trackball_right", defExecuteNextPage ));  break;
            case KeyEvent.KEYCODE_ENTER:       number = Integer.parseInt(prefs.getString("pref_key_enter", defExecuteNextPage ));   break;
            default:                                     number = SCVData.EXE_NONE;break;
        }

        return number;
    }

    public static String getMyComicsFolder(SharedPreferences prefs) {
        return prefs.getString("pref_mycomics_folder",SCVData.PREF_NOT_SET_MYCOMICS_FOLDER);
    }

    public static boolean getUseMyComicsFolderDefault(SharedPreferences prefs) {
        return prefs.getBoolean("pref_key_use_mycomics_folder_default",false);
    }
}
