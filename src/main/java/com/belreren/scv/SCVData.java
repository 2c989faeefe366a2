/*
 * Holds the app's shared constants: menu ids, fit and alignment modes, preference defaults and
 * ranges, handler message codes, request codes, file names, size limits and intent extra keys.
 * Every member is static and all but APP_URL are final, so values are read directly through the
 * class name. Other classes pair these values as keys and bounds. For example,
 * CenterMarginbarPreference maps a stored margin onto a seek bar with PREF_CENTER_MARGIN_OFFSET
 * and PREF_CENTER_MARGIN_MAX, and PasswordActivity checks the permissions array before opening the
 * viewer.
 */
package com.belreren.scv;

import android.Manifest;

/**
 * SCV 의 정보 전달을 하기 위한 데이타 클래스
 */
public class SCVData {

    public static String APP_URL = "https://play.google.com/store/apps/details?id=com.belreren.scv";
    /*
        OPTION SETTINGS
     */
    // MENU TYPE DEFINE
    public static final int SCV_MYMENU_NONE = 100;
    /**
     * Menu ids form two separate runs, 100 to 112 for the entries from NONE to BRIGHTNESS and 190
     * to 193 for the last four, so every id is distinct.
     */
    public static final int SCV_MYMENU_GOTO = 101;
    public static final int SCV_MYMENU_SCALE = 102;
    public static final int SCV_MYMENU_SPLIT = 103;
    public static final int SCV_MYMENU_ROTATE = 104;
    public static final int SCV_MYMENU_COLOR_REVERSAL = 105;
    public static final int SCV_MYMENU_READING_DIRECTION = 106;
    public static final int SCV_MYMENU_SHARE = 107;
    public static final int SCV_MYMENU_BOOKMARK = 108;
    public static final int SCV_MYMENU_CENTER_MARGIN = 109;
    public static final int SCV_MYMENU_CLOSE_FILE = 110;
    public static final int SCV_MYMENU_CROP = 111;
    public static final int SCV_MYMENU_BRIGHTNESS = 112;
    public static final int SCV_MYMENU_OPEN = 190;
    public static final int SCV_MYMENU_SETTINGS = 191;
    public static final int SCV_MYMENU_EXIT = 192;
    public static final int SCV_MYMENU_ABOUT = 193;
    /**
     * SCV_MYMENU_NUMBER is a count rather than an id. Its value of 9 lies outside both id runs, so
     * it cannot be mistaken for a menu id.
     */
    public static final int SCV_MYMENU_NUMBER = 9;

    // VIEW FIT SETTINGS
    public static final int VIEW_FIT_NONE = 0;
    /**
     * Fit modes are the consecutive values 0 to 5, with 0 for none, and the alignment modes below
     * likewise run from 0 to 2, starting from center.
     */
    public static final int VIEW_FIT_WIDTH = 1;
    public static final int VIEW_FIT_HEIGHT = 2;
    public static final int VIEW_FIT_AUTO = 3;
    public static final int VIEW_FIT_SCREEN = 4;
    public static final int VIEW_FIT_KEEP = 5;

    // VIEW ALIGN SETTINGS
    public static final int VIEW_ALIGN_CENTER = 0;
    public static final int VIEW_ALIGN_LEFT = 1;
    public static final int VIEW_ALIGN_RIGHT = 2;

    // PREF CENTER MARGIN SETTING
    public static final int PREF_CENTER_MARGIN_DEFAULT_VALUE = 0;
    /**
     * CenterMarginbarPreference shows stored + OFFSET on a bar from 0 to MAX. A stored 0 therefore
     * maps to progress 20, the bar's midpoint, and the bar ends 0 and 40 map back to -20 and +20.
     */
    public static final int PREF_CENTER_MARGIN_MAX = 40;
    public static final int PREF_CENTER_MARGIN_OFFSET = 20;
    public static final boolean PREF_DEFAULT_USE_CENTER_MARGIN_MODE = true;

    // SCALE MODE SETTINGS
    public static final int PAGE_MAKE_OPTION_NONE = 0;
    public static final int PAGE_MAKE_OPTION_SPLIT = 1;
    public static final int PAGE_MAKE_OPTION_MERGE = 2;

    // PREF SCREEN BRIGHTNESS SETTING
    public static final int PREF_SCREEN_BRIGHTNESS_DEFAULT_VALUE = 50;
    public static final int PREF_SCREEN_BRIGHTNESS_MAX = 99;
    public static final boolean PREF_CUSTOM_SCREENS_BRIGHTNESS_DEFAULT_VALUE = false;

    // PREF IMAGE BRIGHTNESS SETTING
    public static final int PREF_IMAGE_BRIGHTNESS_DEFAULT_VALUE = 49;
    /**
     * Image brightness and contrast each default to one less than half their maximum: 49 of 100
     * and 99 of 200.
     */
    public static final int PREF_IMAGE_BRIGHTNESS_MAX = 100;
    public static final boolean PREF_CUSTOM_IMAGE_BRIGHTNESS_DEFAULT_VALUE = false;

    // PREF IMAGE CONTRAST SETTING
    public static final int PREF_IMAGE_CONTRAST_DEFAULT_VALUE = 99;
    public static final int PREF_IMAGE_CONTRAST_MAX = 200;
    public static final boolean PREF_CUSTOM_IMAGE_CONTRAST_DEFAULT_VALUE = false;

    // PREFERENCE SETTING
    public static final String PREF_DEFAULT_SCALE_MODE = "auto";
    /**
     * Defaults for list-type preferences are stored as strings rather than ints, including
     * numeric-looking ones such as the gesture controls and file sort values, so they must be
     * compared as text.
     */
    public static final String PREF_DEFAULT_READING_DIRECTION = "lefttoright";
    public static final String PREF_DEFAULT_PASSWORD_STRING = "";

    // GESTURE SETTING
    public static final String PREF_DEFAULT_GESTURE_CONTROLS = "22";
    public static final String PREF_DEFAULT_GESTURE_SENSIVILITY = "normal";

    /**
     * The values fall as sensitivity rises: high is 500, normal is 800 and low is 1200.
     */
    public static final int GESTURE_SENSIVILITY_HIGH = 500;
    public static final int GESTURE_SENSIVILITY_NORMAL = 800;
    public static final int GESTURE_SENSIVILITY_LOW = 1200;

    // TOUCH SETTING
    public static final int PREF_DEFAULT_TOUCH_LAYOUT_NUMBER = 2;

    // SPLIT DIALOG SETTING
    public static final boolean DEFAULT_AREA_VISIBILITY_OPTION = false;
    public static final String DEFAULT_BUTTONS_ENALBE_OPTION = "use";

    // TRANS DIALOG SETTING
    public static final String PREF_DEFAULT_PAGE_TRANSITIONS_SELECT = "none";
    /**
     * The transition defaults are string keys, and the numeric durations are kept separately
     * below.
     */
    public static final String PREF_DEFAULT_PAGE_TRANSITIONS_USE_CASE = "transition_gesture_touch";
    public static final String PREF_DEFAULT_PAGE_TRANSITIONS_DURATION = "item_transitions_duration_normal";

    /**
     * Durations grow from fast to slow, at 50, 150 and 350, so the slow value is seven times the
     * fast one.
     */
    public static final int TRANSITIONS_DURATION_FAST = 50;
    public static final int TRANSITIONS_DURATION_NORMAL = 150;
    public static final int TRANSITIONS_DURATION_SLOW = 350;

    // FILE MANAGER TYPE SETTINGS
    public static final String DEFAULT_FILE_SORT = "10";
    public static final boolean PREF_DEFAULT_FILE_SHOW_HIDDEN_ITEMS = false;

    // SCROLL SETTINGS
    public static final boolean PREF_DEFAULT_USE_CROP_MODE = true;
    public static final boolean PREF_DEFAULT_USE_CROP_SYNC_MODE = false;

    /**
     * Request codes are the distinct values 0 to 4, so no two requests share a code.
     */
    public static final int REQUEST_PICK_FILE = 0;
    public static final int REQUEST_CROP = 1;
    public static final int REQUEST_RELOAD = 2;
    public static final int REQUEST_MYCOMICS = 3;
    public static final int REQUEST_INAPP = 4;

    // MESSAGE VALUE DIFINE FOR HANDLER
    public static final int MSG_OK = 1;
    /**
     * Every message code in this group is distinct. They are the small values 1, 2 and 9 to 11
     * plus the run from 100 to 108, though they are not declared in order.
     */
    public static final int MSG_WARNING_EXIT = 100;
    public static final int MSG_WRONG_ARGUMENT = 101;
    public static final int MSG_ERROR_FILEIO = 102;
    public static final int MSG_ERROR_TOOLARGEFILE = 103;
    public static final int MSG_ERROR_NOT_EXIST_FILE = 104;
    public static final int MSG_COMPLETE = 105;
    public static final int MSG_NOT_PERMISSION = 106;
    public static final int MSG_TWOPAGE_OUTOFMEMORY = 107;
    public static final int MSG_CHANGED_THEME = 2;
    public static final int MSG_NOT_EXIST_PAGE = 9;
    public static final int MSG_FIRST_PAGE = 10;
    public static final int MSG_LAST_PAGE = 11;
    public static final int MSG_NEED_PERMISSION = 108;

    // REQUEST DEFINE VALUE
    public static final int MULTIPLE_PERMISSIONS = 10;

    /**
     * PasswordActivity passes this array to CommonUtils.checkPermissions on start, and if the
     * check fails it opens StartActivity instead of the viewer.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * INIT_PAGE_HISTORY is 0 and the other three are negative (-1, -2 and -3), so all four values
     * are distinct.
     */
    public static final int INIT_PAGE_NONE = -3;
    public static final int INIT_PAGE_FIRST = -1;
    public static final int INIT_PAGE_LAST = -2;
    public static final int INIT_PAGE_HISTORY = 0;

    /**
     * All five temporary names share the .scv extension and differ in their stem, so no two
     * collide.
     */
    public static final String TEMP_PREVIEW_FILE_NAME = "thumb.scv";
    public static final String TEMP_FILE_NAME = "scviewer.scv";
    public static final String TEMP_FILE_NAME_ONE = "scviewer1.scv";
    public static final String TEMP_FILE_NAME_TWO = "scviewer2.scv";
    public static final String TEMP_PREVIEW2_FILE_NAME = "thumb2.scv";

    public static final int DIRECTION_LEFT  = 0;
    public static final int DIRECTION_RIGHT = 1;
    public static final int DIRECTION_UP    = 2;
    public static final int DIRECTION_DOWN  = 3;

    public static final String temp_path = "/tmp";

    /**
     * Execution codes are not sorted by declaration. They are all distinct and fall into the
     * groups 0, 10 to 16, 20 to 22, 25 and 26, and 30.
     */
    public static final int EXE_NONE          = 0;
    public static final int EXE_FIRSTPAGE     = 10;
    public static final int EXE_LEFT_GESTURE  = 21;
    public static final int EXE_RIGHT_GESTURE = 20;
    public static final int EXE_AUTO_GESTURE  = 22;
    public static final int EXE_CURRPAGE      = 14;
    public static final int EXE_LASTPAGE      = 13;
    public static final int EXE_NEXTPAGE      = 12;
    public static final int EXE_PREVPAGE      = 11;
    public static final int EXE_PREV_SCROLL   = 15;
    public static final int EXE_NEXT_SCROLL   = 16;
    public static final int EXE_PREV_CHAPTER  = 25;
    public static final int EXE_NEXT_CHAPTER  = 26;
    public static final int EXE_GO_TO         = 30;
    public static final float RATIO_TWOPAGE_WIDTH = 1.1f;

    // HISTORY MAX NUMBER
    public static final int MAX_HISTORY_SIZE = 50;

    // HISTORY FILE
    public static final String FILE_HISTORY  = ".history.txt";
    /**
     * The history and bookmark names begin with a dot, which by Unix convention hides them from
     * ordinary directory listings.
     */
    public static final String FILE_BOOKMARK = ".bookmark.dat";
    public static final String FILE_PREVIEW  = "scv_thumb_";
    public static final String SHARE_FILE_NAME = "scviewer_share.png";
    public static final String PREF_NOT_SET_MYCOMICS_FOLDER = "0";
    public static final String STRING_PARENT_FOLDER = "..";

    /**
     * The product is computed in int and then widened: 1024 * 1024 * 40 = 41,943,040, well below
     * the int limit, so it does not overflow. The memory limit below is half of that, 20,971,520.
     */
    public static final long DATA_LIMIT_FOR_PREVIEW = 1024 * 1024 * 40;
    public static final long MEMORY_LIMIT_FOR_PREVIEW = 1024 * 1024 * 20;

    public static final int IMAGE_MAX_SIZE = 1800;

    /**
     * Thumbnail sizes step down from 500 to 350 to 200, all well under IMAGE_MAX_SIZE of 1800.
     */
    public static final int IMAGE_THUMB_MAX_SIZE = 500;
    public static final int IMAGE_THUMB_MID_SIZE = 350;
    public static final int IMAGE_THUMB_MIN_SIZE = 200;
    public static final int BUILD_BITMAP_DURATION = 100;
    public static final int DELAY_UPDATE_PREVIEW = 100;

    /**
     * Quality levels are kept as the strings high, normal and low, so they are matched as text
     * rather than by number.
     */
    public static final String IMAGE_QUALITY_MAX = "high";
    public static final String IMAGE_QUALITY_MID = "normal";
    public static final String IMAGE_QUALITY_MIN = "low";

    // Image Filter Type
    public static final int FILTER_TYPE_NONE       = 0;
    /**
     * Filter types run from 0 to 2, with 0 meaning that no filter is applied.
     */
    public static final int FILTER_TYPE_IMAGE_BRIGHTNESS = 1;
    public static final int FILTER_TYPE_IMAGE_CONTRAST = 2;

    /**
     * File view message codes start at 1001, so they stay clear of the MSG codes above, whose
     * highest value is 108.
     */
    public static final int FILEVIEW_MSG_OPEN = 1001;
    public static final int FILEVIEW_MSG_HISTORY = 1002;
    public static final int FILEVIEW_MSG_BOOKMARK = 1003;

    /**
     * Sender and receiver must use the same key constant, because a lookup under a different key
     * string finds no extra and returns null or the given default.
     */
    public static final String INTENT_PATH_INFO  = "pathinfo";
    public static final String INTENT_LAST_PATH  = "lastloadingpath";
    public static final String INTENT_PAGE_TYPE  = "pageType";
    public static final String INTENT_BITMAP     = "bookmarkBitmap";
    public static final String INTENT_THEME      = "theme";
}
