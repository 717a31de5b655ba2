/* Stand-in for the SwiftPass WeChat payment SDK (not served on Maven Central), which never pays: only the members this app calls, written from its callers. */
package com.switfpass.pay.bean;

/** 支付请求参数 */
public class RequestMsg {

    private String tokenId;
    private String tradeType;
    private String appId;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
