/* Stand-in for the Yiji SuperPayment SDK (not served on Maven Central), which never pays: only the members this app calls, written from its callers. */
package com.yiji.superpayment.model;

/** 附加参数（本应用不设置任何字段） */
public class ExtraParams {
}
