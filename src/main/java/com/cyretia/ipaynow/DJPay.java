/*
 * Drives a payment from the game: Init stores the activity, app id and both URLs in static fields,
 * which every later call reads. Pay builds the order with CreatePayMessage, and goToPay checks the
 * network before turning the order into a pre-sign string. GetMessage posts that string to
 * GetOrderMessageURL on a background thread. Its onPostExecute stores the server reply in
 * PayResultReciveActivity.result and starts that activity, which runs the payment SDK.
 */
package com.cyretia.ipaynow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ipaynow.plugin.utils.MerchantTools;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DJPay {

    //运行程序的app界面
    private static Activity Act = null;
    //app的id
    private static String AppId;
    //回调请求发送的url
    private static String NotifyUrl;
    //进度框
    private static ProgressDialog progressDialog = null;
    //待签名的字符串
    private static String preSignStr = null;
    //向服务器申请返回签名信息接口
    private static String GetOrderMessageURL;
    
    //初始化
    //Init (Activity act, string appid,string url_get_message,notify_url_set_by_app)
    public static void Init(Activity act, String appid, String url_get_message,String notify_url_set_by_app)
    {
    	// Pay, goToPay and CreatePayMessage read these statics, so Init must run first, and
    	// calling it again changes them for every later payment.
    	Act = act;
    	AppId = appid;
    	NotifyUrl = notify_url_set_by_app;
    	GetOrderMessageURL = url_get_message;
    }
    
    //发起支付
    //Pay(orderName, price, roleId, reservedMsg)
    public static void Pay(String orderName , String orderAmt , String roleId, String reservedMsg)
    {
        //对参数进行封装，封装消息
        PreSignMessageUtil preSign = CreatePayMessage(orderName, orderAmt, roleId, reservedMsg);
        //封装完成后，发起支付
        goToPay("", preSign);
    }

    /**
     * Pay always passes an empty channel type here.
     */
    private static void goToPay(final String payChannelType, final PreSignMessageUtil preSign) {
        //检查系统联网状态,无网络则弹出提醒,可进入系统设置界面
        ConnectivityManager connectivity = (ConnectivityManager) Act
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active or connected network, no request is sent and only a dialog appears; the
        // payment is not resumed, so Pay must be called again.
        if (info != null && info.isConnected()) {
            preSign.payChannelType = payChannelType;//选择支付方式类型，例如支付类型
            Log.i("preSign", preSign.toString());//LOG显示PRESIGN信息
            // preSignStr is a shared static, overwritten by each payment; it is URL-encoded into
            // the form field paydata, and each payment gets a new GetMessage because an AsyncTask
            // instance can execute only once.
            preSignStr = preSign.generatePreSignMessage();//生成待签名字符串
            Log.i("待签名字符串", preSignStr);//显示预生成签名的字符串

            //将待签名url发送到服务器，获取签名URL
            GetMessage gM = new GetMessage();
            //执行GETMESSAGE,URL--->GetOrderMessageURL,PARAMS---->"paydata=" + MerchantTools.urlEncode(preSignStr)
            gM.execute("paydata=" + MerchantTools.urlEncode(preSignStr));

        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(Act);
            builder.setTitle("网络状态");
            builder.setMessage("没有可用网络,是否进入设置面板");
            // The settings screen is opened through UnityPlayer.currentActivity rather than Act.
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //进入无线网络配置界面
                    UnityPlayer.currentActivity.startActivity(new Intent(
                            android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Toast.makeText(Act, "联网失败", Toast.LENGTH_SHORT).show();
                }
            });
            builder.create().show();
        }
    }

    public static PreSignMessageUtil CreatePayMessage(String orderName , String orderAmt , String roleId, String reservedMsg) {
        PreSignMessageUtil preSign = new PreSignMessageUtil();
        preSign.appId = AppId;
        // A 14-digit timestamp followed by the decimal text of a double in [0, 1000). For example,
        // Math.random() returning 0.5 appends "500.0".
        preSign.mhtOrderNo = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)).format(new Date()) + Math.random() * 1000;
        preSign.mhtOrderName = orderName;
        preSign.mhtOrderType = "01";
        preSign.mhtCurrencyType = "156";
        preSign.mhtOrderAmt = orderAmt;
        preSign.mhtOrderDetail = orderName;
        preSign.mhtOrderTimeOut = "3600";
        // Formatted from a second new Date, so it can fall one second after the timestamp inside
        // mhtOrderNo.
        preSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
        //设置返回url地址
        preSign.notifyUrl = NotifyUrl+"?r="+MerchantTools.urlEncode(roleId+"_"+reservedMsg);
        preSign.mhtCharset = "UTF-8";
        preSign.mhtReserved = reservedMsg;
        //消费者ID以及账户名称
        preSign.consumerId = "";
        preSign.consumerName = "";

        return preSign;

    }

    //获取签名信息后，在异步过程中跳转到SDK进行支付
    public static class GetMessage extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used; goToPay passes exactly one.
            String msg = strings[0];
            Log.i("发送给服务器", msg);
            // Runs off the main thread, and a null reply is tolerated in onPostExecute.
            return HttpUtil.post(GetOrderMessageURL, msg);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Null is turned into an empty string so that Log.i and the payment plugin receive a
            // non-null value.
            if (result == null) {
                result = "";
            }
            Log.i("收到的请求信息", result);
            Intent intent = new Intent();
            // result is set after startActivity but still before PayResultReciveActivity.onCreate
            // reads it. The launch is only queued, and onCreate runs on the same main thread after
            // this method returns.
            intent.setClass(UnityPlayer.currentActivity, PayResultReciveActivity.class);
            UnityPlayer.currentActivity.startActivity(intent);
            PayResultReciveActivity.result = result;
        }
    }
    
}
