package com.cyretia.dan.mylibrary;

import android.Manifest;

/**
 * Permissions that MainActivity asks for in one request; only write-storage decides whether the
 * game starts.
 */
public class PermissionUtils {

    /**
     * Tests pass results in this order and expect write storage first, so keep it at index 0.
     */
    public static final String[] requestPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }
}
