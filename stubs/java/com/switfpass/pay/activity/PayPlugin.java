/* Stand-in for the SwiftPass WeChat payment SDK (not served on Maven Central), which never pays: only the members this app calls, written from its callers. */
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    /** 不支付：什么也不做，调用方保持"未支付"（CardRechargeActivity.wft_code 仍为 10） */
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
    }
}
