/*
 * End-to-end Robolectric tests of DJPay. Before each test, a SignServer starts on a free loopback
 * port and an AndroidPlugin activity is launched, which becomes UnityPlayer.currentActivity. Each
 * test then calls DJPay.Init and DJPay.Pay as the game's script would. The signed order arrives
 * asynchronously, so pay() polls until PayResultReciveActivity is started, and that activity calls
 * the stub SDK for a result. Outcomes are checked as toasts and as UnitySendMessage calls, which
 * the stub logs under tag "Unity".
 */
package com.cyretia.ipaynow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.onevcat.uniwebview.AndroidPlugin;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import gameserver.SignServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DJPayTest {
    private HttpServer server;
    private Activity game;

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the OS pick a free port; tests read it back through getAddress().getPort().
        server = SignServer.start(0, "test-app-key");
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges, freeing the port.
        server.stop(0);
    }

    /** Pays as the game's script does, waits for GetMessage's post and opens the activity it starts. */
    private PayResultReciveActivity pay(String url) throws InterruptedException {
        DJPay.Init(UnityPlayer.currentActivity, "app-1", url, "http://localhost/notify");
        DJPay.Pay("gold", "1.99", "42", "r1");
        // Polls up to 500 times at 10 ms, about 5 s. Each idle runs tasks posted to the main
        // looper, so a start posted from the background is recorded.
        for (int i = 0; i < 500 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Robolectric.buildActivity(PayResultReciveActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Number of Unity messages so far, used as the index of the next one, since earlier cases in a
     * loop leave their logs in place.
     */
    private static int unityMessages() {
        return ShadowLog.getLogsForTag("Unity").size();
    }

    @Test
    public void payGetsOrderSignedAndReportsSdkResultToUnity() throws Exception {
        PayResultReciveActivity receiver = pay("http://localhost:" + server.getAddress().getPort() + "/sign");

        IntentForResult sdkCall = shadowOf(receiver).getNextStartedActivityForResult();
        String signed = sdkCall.intent.getStringExtra("payData");
        // Everything before mhtSignature is the pre-sign string the server received and signed.
        String preSign = signed.substring(0, signed.indexOf("&mhtSignature="));
        // The order number (14 digits plus a suffix) and the start time (14 digits) change on
        // every run, so they are cut out. The rest shows the fields in ascending name order, with
        // notifyUrl carrying "?r=" plus customer id and reserved joined by '_' (42_r1).
        assertEquals("appId=app-1&mhtCharset=UTF-8&mhtCurrencyType=156&mhtOrderAmt=1.99&mhtOrderDetail=gold"
                + "&mhtOrderName=gold&mhtOrderTimeOut=3600&mhtOrderType=01&mhtReserved=r1"
                + "&notifyUrl=http://localhost/notify?r=42_r1",
                preSign.replaceAll("&mhtOrderNo=\\d{14}[^&]+&mhtOrderStartTime=\\d{14}", ""));
        // The signature is md5 of the pre-sign string, '&', and md5 of the app key, so a different
        // key gives a different signature.
        assertEquals(preSign + "&mhtSignature=" + SignServer.md5(preSign + "&" + SignServer.md5("test-app-key"))
                + "&mhtSignType=MD5", signed);

        Activity sdk = Robolectric.buildActivity(IpaynowPlugin.PayActivity.class, sdkCall.intent).setup().get();
        // Hands the stub SDK's answer (respCode "02") back to the receiver, as Android would
        // through onActivityResult.
        shadowOf(receiver).receiveResult(sdkCall.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("交易状态:取消", ShadowToast.getTextOfLatestToast());
        // The result goes to game object DJPay, method OnPayResult, with the respCode as the
        // message.
        assertEquals("DJPay.OnPayResult(02)", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void unreachableServerHandsSdkEmptyMessage() throws Exception {
        int port;
        // Binding and then closing a socket yields a port where nothing listens, so the post is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        PayResultReciveActivity receiver = pay("http://localhost:" + port + "/sign");
        // A failed post still reaches the SDK, with an empty payData.
        assertEquals("", shadowOf(receiver).getNextStartedActivityForResult().intent.getStringExtra("payData"));
    }

    @Test
    public void noNetworkOffersSettingsOrToasts() {
        // No active network makes Pay show the network dialog instead of posting.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DJPay.Init(UnityPlayer.currentActivity, "app-1", "http://localhost/sign", "http://localhost/notify");
        // The positive button is pressed on the first pass, the negative on the second.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            DJPay.Pay("gold", "1.99", "42", "r1");
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("网络状态", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the positive button starts an activity (wireless settings); the negative one only
        // shows the failure toast.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        assertEquals("联网失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachResultCodeGivesItsToastAndReachesUnity() {
        // Each case is respCode and expected toast. An empty toast means "99" shows "", and null
        // means the toast is not checked.
        String[][] cases = {
                {"00", "交易状态:成功"},
                {"01", "交易状态:失败\n错误码:E1原因:declined"},
                {"02", "交易状态:取消"},
                {"03", "交易状态:未知\n错误码:E1原因:declined"},
                {"99", ""},
                {"", null}, // a result intent without extras
                {null, null}, // no result intent, e.g. the user backed out
        };
        for (String[] c : cases) {
            PayResultReciveActivity receiver = Robolectric.buildActivity(PayResultReciveActivity.class).setup().get();
            // Null stands for no result intent; an empty string stands for an intent with no
            // extras. Otherwise all three extras are set, with errorCode E1 and respMsg
            // "declined".
            Intent data = c[0] == null ? null : c[0].isEmpty() ? new Intent() : new Intent()
                    .putExtra("respCode", c[0]).putExtra("errorCode", "E1").putExtra("respMsg", "declined");
            int sent = unityMessages();
            // The receiver started the SDK for a result in onCreate; that request is answered
            // here.
            shadowOf(receiver).receiveResult(shadowOf(receiver).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
            if (c[1] != null) {
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            }
            // Unity gets the respCode as it came, except when it is missing, where "02"
            // (cancelled) is sent.
            assertEquals("DJPay.OnPayResult(" + (c[1] == null ? "02" : c[0]) + ")", ShadowLog.getLogsForTag("Unity").get(sent).msg);
            assertTrue(receiver.isFinishing());
        }
    }
}
