// Stand-in for the payment SDK, a billing service that is not rebuilt here: pay() starts PayActivity
// for a result, and PayActivity answers unpaid (respCode "02", cancelled) without charging anything.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IpaynowPlugin {
    private static final int PAY_REQUEST = 1;

    public static void pay(Activity activity, String payData) {
        activity.startActivityForResult(
                new Intent(activity, PayActivity.class).putExtra("payData", payData), PAY_REQUEST);
    }

    public static class PayActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("respCode", "02")
                    .putExtra("errorCode", "").putExtra("respMsg", "cancelled: no payment here"));
            finish();
        }
    }
}
