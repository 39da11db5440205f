/*
 * Routes startup to AndroidPlugin only once WRITE_EXTERNAL_STORAGE is held. On API 23 and above,
 * onCreate checks the permission and either starts the plugin or asks for it.
 * onRequestPermissionsResult then either starts the plugin or adds a message to the layout built
 * in onCreate. StartMainActivity finishes this activity after launching, so it only acts as a
 * gate.
 */
package com.cyretia.dan.mylibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onevcat.uniwebview.AndroidPlugin;

public class MainActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String TAG = "Unity";

    public PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {

        }
    };

    private LinearLayout layout;

    /**
     * Compared by equals against each entry of the permissions array returned to
     * onRequestPermissionsResult.
     */
    private final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onRequestPermissionsResult later appends the denial message to
        // this same layout.
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // Below API 23 the permission is granted at install time; the plugin is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            System.out.println("---------11111111->");
            if (!hasExternalStoragePermission(this)) {
                System.out.println("---------222222222->");
                // The callback never checks request code 0. PermissionUtils.requestPermissions may
                // name several permissions, but only the storage entry decides the outcome.
                ActivityCompat.requestPermissions(MainActivity.this,
                        PermissionUtils.requestPermissions,
                        0);
            } else {
                System.out.println("---------55555555555->");
                StartMainActivity();
            }
        } else {
            System.out.println("---------66666666666->");
            StartMainActivity();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("Permissions", "Permissions result---");
        System.out.println("---------77777777777-requestCode--->" + requestCode);
        // Stays false when the storage permission is absent from the result or denied, including
        // when both arrays are empty because the request was interrupted. In that case the message
        // branch runs.
        boolean isPermissionOk = false;
        for (int i = 0; i < permissions.length; i++) {
            System.out.println("-----permissions--->" + permissions[i] + "-----grantResults------->" + grantResults[i]);
            if (permissions[i].equals(EXTERNAL_STORAGE_PERMISSION)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    isPermissionOk = true;
            }
        }

        if (isPermissionOk) {
            StartMainActivity();
        } else {
            // On denial the activity stays open showing only this text, and nothing asks for the
            // permission again.
            TextView tv = new TextView(this);
            tv.setText("Need Permissions! Go To Setting Open Permissions!");
            tv.setTextSize(20);
            layout.addView(tv);
        }
    }


    /**
     * finish() removes this gate from the back stack, so pressing back in the plugin does not
     * return here.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(this, AndroidPlugin.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only for PERMISSION_GRANTED; any other status from checkSelfPermission counts
     * as missing.
     */
    private boolean hasExternalStoragePermission(Context context) {
        int perm = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
