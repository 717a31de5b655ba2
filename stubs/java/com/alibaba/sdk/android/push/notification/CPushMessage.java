/* Stand-in for Alibaba cloud push (not served on Maven Central), a local stand-in: only the members this app calls, written from its callers. */
package com.alibaba.sdk.android.push.notification;

/** 透传消息（本应用未读取其内容） */
public class CPushMessage {
}
