/*
 * Runnable walk-through of one purchase under Robolectric. The launcher is granted both
 * permissions and starts AndroidPlugin, a local SignServer signs the order DJPay posts, and the
 * stub SDK's cancel result is routed back to the receiver. Each stage's output is printed: the
 * started class, the pre-sign string, the signed payData, the toast, and the message Unity
 * received.
 */
package com.cyretia.ipaynow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyretia.dan.mylibrary.MainActivity;
import com.cyretia.dan.mylibrary.PermissionUtils;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.onevcat.uniwebview.AndroidPlugin;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import gameserver.SignServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Android (Robolectric) launches the plug-in, the game's script pays for an
 * order, and what each part did is printed. Run with: mvn -B -q test -Dtest=PayExample
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void run() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the permission-request intent, so the next started activity read below is the
        // game.
        shadowOf(launcher).getNextStartedActivity(); // the permission request; the user allows it
        // Grants in the shadow application too, so permission checks made later agree with the
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.requestPermissions);
        launcher.onRequestPermissionsResult(0, PermissionUtils.requestPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent game = shadowOf(launcher).getNextStartedActivity();
        // setup runs onCreate, which sets UnityPlayer.currentActivity; DJPay.Init below depends on
        // it.
        Robolectric.buildActivity(AndroidPlugin.class, game).setup();
        System.out.println("launcher started " + game.getComponent().getClassName());

        HttpServer server = SignServer.start(0, "example-app-key");
        String url = "http://localhost:" + server.getAddress().getPort() + "/sign";
        // The game's script.
        DJPay.Init(UnityPlayer.currentActivity, "example-app", url, "http://localhost/notify");
        DJPay.Pay("100 gems", "6.00", "player7", "shop");

        Activity current = UnityPlayer.currentActivity;
        // Waits up to about 5 s, idling the main looper, until the signed order has started
        // PayResultReciveActivity.
        for (int i = 0; i < 500 && shadowOf(current).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once that activity has started, the post has been answered, so the server is no longer
        // needed.
        server.stop(0);
        PayResultReciveActivity receiver = Robolectric.buildActivity(PayResultReciveActivity.class,
                shadowOf(current).getNextStartedActivity()).setup().get();
        // Reads the first entry logged under the tag the pre-sign string is written to.
        System.out.println("pre-sign string: " + ShadowLog.getLogsForTag("待签名字符串").get(0).msg);
        IntentForResult pay = shadowOf(receiver).getNextStartedActivityForResult();
        System.out.println("signed answer:   " + pay.intent.getStringExtra("payData"));

        Activity sdk = Robolectric.buildActivity(IpaynowPlugin.PayActivity.class, pay.intent).setup().get();
        // Returns the stub SDK's result to the receiver, which raises the toast and the Unity
        // message printed next.
        shadowOf(receiver).receiveResult(pay.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        System.out.println("toast:           " + ShadowToast.getTextOfLatestToast());
        System.out.println("Unity received:  " + ShadowLog.getLogsForTag("Unity").get(0).msg);
    }
}
