/* Stand-in for the SwiftPass WeChat payment SDK (not served on Maven Central), which never pays: only the members this app calls, written from its callers. */
package com.switfpass.pay;

public class MainApplication {

    /** 微信 app 支付 */
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
