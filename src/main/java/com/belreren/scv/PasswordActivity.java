/*
 * Acts as a gate in front of the viewer. On start it checks the storage permissions and sends the
 * user to StartActivity if they are missing. Otherwise it opens SCVActivity directly when no
 * password is stored, or asks for the password first. In the password dialog, a match opens the
 * viewer, a mismatch shows a message and closes, and Cancel just closes. Every route ends by
 * finishing this activity, so it does not stay behind the screen it opens.
 */
package com.belreren.scv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belreren.scv.util.CommonUtils;

public class PasswordActivity extends Activity {
    // SharedPreferences
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is built with it.
        setTheme(CommonUtils.getActivityThemeStyle(getBaseContext(), false));
        super.onCreate(savedInstanceState);
        if (CommonUtils.checkPermissions(this, SCVData.permissions)) {
            // The title feature must be requested before setContentView, which runs at the end of
            // this method.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            // mPrefs is only assigned on this branch, and a stored password of length zero skips
            // the prompt.
            if (SettingsValues.getPasswordString(mPrefs).length() == 0) {
                startSCV();
            }
            else {
                showPasswordRequestDialog();
            }
        } else {
            startPermissionActivity();
        }
        setContentView(R.layout.password_view);

    } // onCreate

    private void startPermissionActivity() {
        Intent intent = new Intent(this, StartActivity.class);
        // NEW_TASK together with MULTIPLE_TASK launches StartActivity in a fresh task even if one
        // already exists.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivity(intent);
        finish();
    }

    private void startSCV() {
        Intent intent = new Intent();
        intent.setClass(this, SCVActivity.class);
        // REORDER_TO_FRONT brings an existing SCVActivity in this task to the front instead of
        // creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    private void showPasswordRequestDialog() {
        final Dialog dialog = new Dialog(PasswordActivity.this);
        // The stored password is read once here, and the OK handler compares the typed text
        // against this value with exact, case-sensitive String.equals.
        final String password = SettingsValues.getPasswordString(mPrefs);

        dialog.setContentView(R.layout.password_reset_dialog);
        dialog.setTitle(getResources().getString(R.string.setting_password_menu_confirm_password));
        dialog.setCancelable(true);

        TextView txtPassword = (TextView) dialog.findViewById(R.id.txtpassword);
        final EditText editPassword = (EditText) dialog.findViewById(R.id.password);
        Button buttonOk = (Button) dialog.findViewById(R.id.button_ok);
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel);

        txtPassword.setVisibility(View.GONE);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editPassword.getText().toString().equals(password)) {
                    // A wrong password gives no retry: the message is shown and the activity
                    // closes.
                    Toast.makeText(PasswordActivity.this, getString(R.string.password_msg_guide3), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                    startSCV();
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // Simulate a tap so the password field gets focus and the keyboard opens
        editPassword.post(new Runnable() {
            @Override
            public void run() {
                editPassword.requestFocusFromTouch();
                // The action is posted so it runs after layout, when getWidth and getHeight are
                // set, and the down and up events land at the field's bottom-right corner.
                editPassword.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, editPassword.getWidth(), editPassword.getHeight(), 0));
                editPassword.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, editPassword.getWidth(), editPassword.getHeight(), 0));
            }
        });

        // Any dismissal, including the back key since the dialog is cancelable, finishes the
        // activity. After a match, startSCV has already finished it as well.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:  //Back KEY Event
                finish();
                break;
        }
        // The back key finishes first and is still passed to super, so default handling runs too,
        // while other keys go straight to super.
        return super.onKeyDown(keyCode, event);
    }

}
