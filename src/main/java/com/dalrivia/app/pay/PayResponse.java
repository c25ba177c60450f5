/*
 * Plain holder of public string fields named after payment request parameters, including a
 * signature and its type; it has no behavior.
 */
package com.dalrivia.app.pay;

public class PayResponse {

    public String app_id;
    public String biz_content;
    public String charset;
    public String method;
    public String sign_type;
    public String timestamp;
    public String version;
    public String notify_url;
    public String sign;
    public String format;
    public String alipay_sdk;
}
