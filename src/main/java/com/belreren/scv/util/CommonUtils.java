/*
 * Static helpers used across the app. They decide file types by lower-cased extension, collect
 * image files recursively, copy streams, and query storage and free space. They also look up
 * preferences, pick theme ids, check permissions and set system UI flags. The two dialog helpers
 * build an AlertDialog on the Activity passed to them. The preference helpers read the default
 * SharedPreferences. No helper keeps state between calls.
 */
package com.belreren.scv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.belreren.scv.R;
import com.belreren.scv.SCVData;
import com.belreren.scv.SettingsValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * The match ignores case and needs the dot, so "photo.JPG" matches jpg but a bare name "jpg"
     * does not; a null name throws NullPointerException.
     */
    private static boolean hasExt(String name, String... exts) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : exts) {
            if (lower.endsWith("." + ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String name) {
        return hasExt(name, "jpg", "jpeg", "png", "gif", "bmp");
    }

    public static boolean isZipFile(String name) {
        return hasExt(name, "zip");
    }

    public static boolean isRarFile(String name) {
        return hasExt(name, "rar");
    }

    public static boolean isSevenZFile(String name) {
        return hasExt(name, "7z");
    }

    /**
     * True for names ending in .zip, .rar or .7z, in any case.
     */
    public static boolean isSupportCompressedExt(String name) {
        return isZipFile(name) || isRarFile(name) || isSevenZFile(name);
    }

    // 숨김 파일은 설정이 켜져 있을 때만 보여준다.
    public static boolean supportFiles(SharedPreferences prefs, File file) {
        // Because of the short-circuit, the preference is read only for names that start with a
        // dot.
        return !file.getName().startsWith(".") || SettingsValues.getSupportHiddenFiles(prefs);
    }

    // dir 아래의 모든 이미지 파일 경로를 list 에 더한다.
    public static void getAllImageFiles(File dir, List<String> list) {
        // listFiles gives null for a path that is not a directory or cannot be read, and that
        // branch then adds nothing. The walk is depth-first in listFiles order, which Java leaves
        // unspecified, so callers that need an order must sort the list.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                getAllImageFiles(child, list);
            } else if (isImageFile(child.getName())) {
                list.add(child.getAbsolutePath());
            }
        }
    }

    public static void copyFileUsingStream(File src, File dst) throws IOException {
        // try-with-resources closes both streams even when a read or write throws. dst is created
        // or truncated. read returns -1 at the end and never 0 for a non-empty buffer, so the loop
        // stops only at end of stream.
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }

    public static long GetAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free bytes usable on the data partition: the available block count times the block size,
        // both long so the product cannot overflow int.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String FormatSize(long size) {
        // Groups digits with commas in US style, e.g. 1234567 becomes "1,234,567"; no unit is
        // added.
        return String.format(Locale.US, "%,d", size);
    }

    public static int getPreviewSize(String quality) {
        // Any quality other than the max and min constants, including an unknown string, falls
        // back to the mid size; a null quality throws.
        if (quality.equals(SCVData.IMAGE_QUALITY_MAX)) {
            return SCVData.IMAGE_THUMB_MAX_SIZE;
        } else if (quality.equals(SCVData.IMAGE_QUALITY_MIN)) {
            return SCVData.IMAGE_THUMB_MIN_SIZE;
        }
        return SCVData.IMAGE_THUMB_MID_SIZE;
    }

    public static int getActivityThemeStyle(Context context, boolean fullScreen) {
        return fullScreen ? android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen
                : android.R.style.Theme_DeviceDefault;
    }

    public static int getDialogThemeStyle(Context context) {
        return android.R.style.Theme_DeviceDefault_Dialog;
    }

    public static boolean checkPermissions(Activity activity, String[] permissions) {
        // Returns false at the first permission that is not granted; an empty array yields true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getSortType(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The sort type is stored as a string; parseInt throws NumberFormatException if it is not
        // a decimal integer.
        return Integer.parseInt(SettingsValues.getFileSort(prefs));
    }

    // 저장된 설정값에 해당하는 화면 표시 문자열
    public static String getPrefEntryValue(Context context, int valuesId, int entriesId, String value) {
        Resources res = context.getResources();
        // valuesId and entriesId name parallel arrays, so the index of value in the first picks
        // the label in the second. For example, values {"0","1"} with entries {"Left","Right"} map
        // "1" to "Right". A value that is not found is returned unchanged.
        int index = Arrays.asList(res.getStringArray(valuesId)).indexOf(value);
        return index < 0 ? value : res.getStringArray(entriesId)[index];
    }

    // 외장(removable) 또는 내장 저장소의 경로, 없으면 null
    public static String getExternalStoragePath(Context context, boolean removable) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Returns the first volume, in StorageManager's order, whose removable flag matches and
        // whose directory is known; getDirectory is null for a volume that is not mounted.
        for (StorageVolume volume : sm.getStorageVolumes()) {
            if (volume.isRemovable() == removable && volume.getDirectory() != null) {
                return volume.getDirectory().getAbsolutePath();
            }
        }
        return null;
    }

    // sdcard 아래에 마운트된 외장 SD 폴더 이름, 없으면 null
    public static String getSupportExtenalSD() {
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Tries the names in this order and returns the first one that exists as a directory,
        // leading slash included, e.g. "/extSdCard".
        for (String dir : new String[] {"/external_sd", "/extSdCard", "/sd"}) {
            if (new File(sdcard + dir).isDirectory()) {
                return dir;
            }
        }
        return null;
    }

    public static boolean hasNavBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the framework has no such bool, so the result is then false
        // and no Resources.NotFoundException is thrown.
        return id > 0 && resources.getBoolean(id);
    }

    public static void setWindowStatusNavHidden(Window window) {
        // Sets only these two flags, replacing any flags the decor view had: the navigation bar
        // hides, and sticky immersive lets a swipe reveal it briefly before it hides again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // 처음 실행할 때 읽는 방향을 고르게 한다.
    public static void showSimpleSettingDialog(Activity activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final String[] values = activity.getResources().getStringArray(R.array.entryvalues_list_reading_direction);
        // indexOf gives -1 when the stored direction is not in the values array, and -1 makes the
        // dialog check no item.
        int checked = Arrays.asList(values).indexOf(SettingsValues.getReadingDirection(prefs));

        new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_title_reading_direction)
                .setSingleChoiceItems(R.array.entries_list_reading_direction, checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MLog.d(TAG, "reading direction : " + values[which]);
                                // which is a position in the entries array, so the values array
                                // must list the same directions in the same order. commit writes
                                // synchronously before the dialog closes.
                                prefs.edit().putString("pref_reading_direction", values[which]).commit();
                                dialog.dismiss();
                            }
                        })
                .show();
    }

    public static void showReleaseNote(Activity activity, String versionName) {
        // A null listener on the OK button just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.common_app_name) + " " + versionName)
                .setMessage(R.string.msg_release_note)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
