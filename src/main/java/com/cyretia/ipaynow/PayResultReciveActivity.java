/*
 * Hands the server reply, left in the static result by DJPay.GetMessage, to IpaynowPlugin.pay from
 * onCreate. onActivityResult turns the SDK's respCode into a toast and sends the code to the Unity
 * object "DJPay" through OnPayResult before finishing.
 */
package com.cyretia.ipaynow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ipaynow.plugin.api.IpaynowPlugin;
import com.unity3d.player.UnityPlayer;

public class PayResultReciveActivity extends Activity {
    public static String result;
    public static Activity activity;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        activity = this;
        IpaynowPlugin.pay(this, result);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extras are read only after respCode is confirmed present, so the getExtras() calls below
        // have data.
        if (null != data && null != data.getStringExtra("respCode")) {
            String respCode = data.getExtras().getString("respCode");
            String errorCode = data.getExtras().getString("errorCode");
            String respMsg = data.getExtras().getString("respMsg");
            StringBuilder temp = new StringBuilder();

            // A respCode outside 00, 01, 02 and 03 leaves the toast empty but is still forwarded
            // to Unity unchanged.
            if (respCode.equals("00")) {//支付成功
                temp.append("交易状态:成功");
            }
            if (respCode.equals("02")) {//取消支付
                temp.append("交易状态:取消");
            }
            if (respCode.equals("01")) {//支付失败
                temp.append("交易状态:失败").append("\n").append("错误码:"+errorCode)
                        .append("原因:"+respMsg);
            }
            if (respCode.equals("03")) {//支付未知
                temp.append("交易状态:未知").append("\n").append("错误码:"+errorCode)
                        .append("原因:"+respMsg);
            }
            Toast.makeText(this,temp.toString(),2000).show();
            UnityPlayer.UnitySendMessage("DJPay", "OnPayResult", respCode);
            finish();
        } else {
            // No result or no respCode (e.g. the user backed out of the SDK) counts as a cancel.
            UnityPlayer.UnitySendMessage("DJPay", "OnPayResult", "02");
            finish();
        }
    }
}
