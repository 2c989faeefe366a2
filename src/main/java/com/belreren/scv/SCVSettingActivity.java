/*
 * Builds the preference screen from R.xml.preferences and adds what plain preferences lack.
 * onCreate enables the crop entry only when a page path was passed, and hooks the password entry
 * to a dialog that writes pref_key_password_string; onResume refreshes the comic-folder and
 * password summaries. The navigation-bar setting is read once at creation and compared again in
 * finish, which reports RESULT_RESTART only when it changed.
 */
package com.belreren.scv;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belreren.crop.CropImage;
import com.belreren.scv.util.CommonUtils;
import com.belreren.scv.util.MLog;

import java.io.File;

/**
 * The settings screen. Started by SCVActivity with the extra "path" (the page on screen, or "none");
 * returns RESULT_RESTART when a change needs SCVActivity to be made anew.
 */
public class SCVSettingActivity extends PreferenceActivity {
    private static final String TAG = SCVSettingActivity.class.getSimpleName();

    // SCVActivity restarts itself on this result code
    private static final int RESULT_RESTART = 2;

    private SharedPreferences mPrefs;
    private String mPath;
    /**
     * Value of pref_navigation_bar when the screen opened, kept for the comparison in finish.
     */
    private boolean mVisibleNavigationBar;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to the whole preference screen.
        setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), false));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPath = getIntent().getStringExtra("path");
        // a hidden navigation bar only comes back in a new window
        mVisibleNavigationBar = mPrefs.getBoolean("pref_navigation_bar", true);
        MLog.d(TAG, "onCreate() path : " + mPath);

        Preference crop = findPreference("pref_key_crop_image");
        // A missing extra and the literal "none" both mean no page is open, so cropping is
        // disabled with an explanatory summary.
        if (mPath == null || mPath.equals("none")) {
            crop.setEnabled(false);
            crop.setSummary(R.string.s_pref_crop_no_file);
        } else {
            crop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SCVSettingActivity.this, CropImage.class);
                    // Uri.fromFile yields a file URI whose path is mPath, which CropImage decodes;
                    // startActivity is used, so CropImage's result code never reaches this screen.
                    intent.setData(Uri.fromFile(new File(mPath)));
                    startActivity(intent);
                    return true;
                }
            });
        }

        findPreference("pref_key_password").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPasswordDialog();
                return true;
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume so the summaries are current each time the screen returns to the
        // foreground, not only on creation.
        String myComics = SettingsValues.getMyComicsFolder(mPrefs);
        // The sentinel SCVData.PREF_NOT_SET_MYCOMICS_FOLDER is shown as a readable not-set message
        // instead of a path.
        findPreference("pref_key_mycomics_folder").setSummary(
                myComics.equals(SCVData.PREF_NOT_SET_MYCOMICS_FOLDER) ? getString(R.string.s_pref_mycomics_not_set) : myComics);
        updatePasswordSummary();
    }

    @Override
    public void finish() {
        // Overriding finish covers the Back key and any explicit finish; setResult must come
        // before super.finish, and when the setting is unchanged the default result stays.
        if (mPrefs.getBoolean("pref_navigation_bar", true) != mVisibleNavigationBar) {
            setResult(RESULT_RESTART);
        }
        super.finish();
    }

    @SuppressWarnings("deprecation")
    private void updatePasswordSummary() {
        // Any non-empty stored string counts as a password being set.
        findPreference("pref_key_password").setSummary(SettingsValues.getPasswordString(mPrefs).length() > 0
                ? R.string.s_pref_password_on : R.string.s_pref_password_off);
    }

    /**
     * Sets a new password; an empty one removes it.
     */
    private void showPasswordDialog() {
        // The text is stored exactly as typed, without confirmation; Cancel leaves the stored
        // value untouched.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.password_reset_dialog);
        dialog.setTitle(R.string.s_pref_password);

        TextView txtPassword = (TextView) dialog.findViewById(R.id.txtpassword);
        final EditText editPassword = (EditText) dialog.findViewById(R.id.password);
        Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);

        txtPassword.setText(R.string.s_password_guide);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is committed before updatePasswordSummary runs, because the summary
                // reads it back from mPrefs.
                mPrefs.edit().putString("pref_key_password_string", editPassword.getText().toString()).commit();
                updatePasswordSummary();
                dialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
