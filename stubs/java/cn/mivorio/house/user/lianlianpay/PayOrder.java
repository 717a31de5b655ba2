/* Stand-in for the LianLian Pay SDK helpers (not served on Maven Central), which never pay: only the members this app calls, written from its callers. */
package cn.mivorio.house.user.lianlianpay;

/** 支付订单（本应用只声明、不设置字段） */
public class PayOrder {
}
