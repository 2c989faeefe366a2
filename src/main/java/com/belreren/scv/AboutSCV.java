/*
 * Fills the about screen with the app's version name, read from the package manager, and the text
 * of SCVData.APP_URL, after applying the activity theme.
 */
package com.belreren.scv;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

/**
 * About screen: app name, version and the store address.
 */
public class AboutSCV extends Activity {
    private static final String TAG = AboutSCV.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_scv);
        setTitle(R.string.common_title_about);

        // Starts empty so a failed package lookup still yields a version line, with a blank name.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "versionName: " + e.getMessage());
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.s_about_version, versionName));
        ((TextView) findViewById(R.id.about_url)).setText(SCVData.APP_URL);
    }
}
