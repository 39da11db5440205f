/*
 * Robolectric tests of MainActivity's launch. With write-storage already granted, it starts
 * AndroidPlugin and finishes without asking. Otherwise it requests both PermissionUtils
 * permissions under code 0 and waits. The tests then call the result callback by hand: a granted
 * write permission starts the plugin, whose onCreate makes it UnityPlayer.currentActivity. A
 * denied one leaves the activity open and adds one message view per denial.
 */
package com.cyretia.dan.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.onevcat.uniwebview.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private static void assertStartsPlugin(MainActivity activity) {
        // getNextStartedActivity consumes the recorded intent, so each call checks a different
        // start.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidPlugin.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** Launches MainActivity without the permission: it asks once, with code 0, and starts nothing else. */
    private static MainActivity launchAndRequest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(PermissionUtils.requestPermissions, request.requestedPermissions);
        // Robolectric records a permission request as a started activity with this action.
        // Consuming it here lets the next line prove that nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        return activity;
    }

    @Test
    public void permissionHeldStartsPluginWithoutRequest() {
        // The grant must happen before the activity is built, so the permission check in onCreate
        // already sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Null means requestPermissions was never called.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertStartsPlugin(activity);
    }

    @Test
    public void permissionMissingIsRequestedFromApi23() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 23, the first level with runtime permissions, so the request path is checked
        // there too.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            launchAndRequest();
        } finally {
            // Restores the real value even when an assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void writeGrantedStartsPluginThatBecomesUnityActivity() {
        MainActivity activity = launchAndRequest();
        // grantResults follow the order of requestPermissions, so write is GRANTED and read is
        // DENIED. The read denial alone does not stop the launch.
        activity.onRequestPermissionsResult(0, PermissionUtils.requestPermissions, new int[] {GRANTED, DENIED});
        // peek leaves the intent in place for assertStartsPlugin to consume, and keeps it so the
        // plugin can be launched from it.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertStartsPlugin(activity);
        AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class, started).setup().get();
        assertSame(plugin, UnityPlayer.currentActivity);
    }

    @Test
    public void writeDeniedAddsMessageForEachDenial() {
        MainActivity activity = launchAndRequest();
        String[] permissions = PermissionUtils.requestPermissions;
        // Two denied callbacks in a row each add their own TextView, so two are expected, not one.
        activity.onRequestPermissionsResult(0, permissions, new int[] {DENIED, GRANTED});
        activity.onRequestPermissionsResult(0, permissions, new int[] {DENIED, DENIED});

        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Child 0 of the content frame is the layout the activity set, which holds the message
        // views.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, layout.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Need Permissions! Go To Setting Open Permissions!",
                    ((TextView) layout.getChildAt(i)).getText().toString());
        }
    }
}
