/*
 * Keeps only the resultStatus entry of the raw payment result; a null map leaves it null.
 */
package com.dalrivia.app.alipay;

import java.util.Map;

/**
 * 支付宝返回的支付结果
 */
public class PayResult {

    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
