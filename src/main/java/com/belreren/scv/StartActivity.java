/*
 * Entry screen that gates the app on the runtime permissions listed in SCVData.permissions. If all
 * of them are already granted, onCreate forwards straight to PasswordActivity and finishes.
 * Otherwise it shows the system request dialog and waits for onRequestPermissionsResult, which
 * either continues or shows a toast and leaves the user on this screen. From there the user can
 * exit or open the app's system settings page.
 */
package com.belreren.scv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belreren.scv.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {

    /**
     * Lets onRequestPermissionsResult ignore results for any request this activity did not make
     * with this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        Button button = (Button)findViewById(R.id.app_exit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button = (Button)findViewById(R.id.goto_permission_setting);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSettings();
            }
        });

        // A false result means checkPermissions has just launched the request dialog, so
        // continuing is left to onRequestPermissionsResult.
        if( checkPermissions() ) {
            continueSCV();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Opens the system details screen for this package, where the user can grant permissions that
     * were refused in the dialog.
     */
    private void goToSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.getPackageName(), null));
        this.startActivity(intent);
    }

    private void continueSCV() {
        final Intent intent = new Intent(this, PasswordActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so PasswordActivity becomes its root
        // and Back cannot return here; finish() also ends this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when every listed permission is already granted, and also when the list is
     * empty. It requests just the missing ones.
     */
    private boolean checkPermissions() {
        List<String> permissionsList = new ArrayList<String>();
        // 既に許可ずみのパーミッションを除外させる
        for (String permission : SCVData.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }

        // プレリミッションの許可ダイアログを表示
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_REQUEST_CODE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }

        // An empty grantResults array means the request ended without an answer, so the code
        // treats it as a denial. Otherwise the decision is made by CommonUtils.checkPermissions
        // over the names that were requested.
        if (grantResults.length > 0 && CommonUtils.checkPermissions(this, permissions)) {
            // Permission was granted, continue SCV process.
            continueSCV();
        } else {
            // Permission was not granted
            Toast.makeText(StartActivity.this, R.string.toast_need_permission, Toast.LENGTH_SHORT).show();
        }
    }
}
