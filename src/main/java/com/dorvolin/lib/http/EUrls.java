/*
 * Holds string constants: one server root that can be reassigned and a set of fixed endpoint
 * paths.
 */
package com.dorvolin.lib.http;

public final class EUrls {

    /**
     * HOST is not final, so it can be changed at runtime; ChatActivity.toChat copies whatever
     * value it holds at that moment into EaseUserUtils.HOST.
     */
    public static String HOST = "http://api.example";

    public static final String CHAT = "/Chat/saveChat";
    public static final String UPLOAD = "/Public/base64Upload";

    public static final String LOGIN_LOGIN = "/Login/Login";
    public static final String LOGIN_THIRD = "/Login/thirdPartyLogin";
    public static final String PAY_ALIPAY = "/Pay/alipay";
    public static final String PAY_WECHAT = "/Pay/wechatpay";
    public static final String PAY_RECHARGE = "/Pay/recharge";

}
