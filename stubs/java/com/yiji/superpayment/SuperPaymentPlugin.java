/* Stand-in for the Yiji SuperPayment SDK (not served on Maven Central), which never pays: only the members this app calls, written from its callers. */
package com.yiji.superpayment;

import android.app.Activity;

import com.yiji.superpayment.model.ExtraParams;

public class SuperPaymentPlugin {

    /** 不支付：不启动任何界面，也不返回结果 */
    public static void startPayment(Activity activity, int payType, String tradeNo, int environment, String mobile,
                                    boolean showResult, String wechatAppId, ExtraParams extraParams, int requestCode) {
    }
}
