/* Stand-in for the LianLian Pay SDK helpers (not served on Maven Central), which never pay: only the members this app calls, written from its callers. */
package cn.mivorio.house.user.lianlianpay;

import android.content.Context;
import android.os.Handler;

/** 连连支付：从不扣款，总是把"用户中途取消支付"的结果发回调用方的 Handler */
public class MobileSecurePayer {

    public boolean pay(String content4Pay, Handler handler, int what, Context context, boolean isTestServer) {
        handler.obtainMessage(what, "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付\"}").sendToTarget();
        return true;
    }
}
