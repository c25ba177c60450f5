/*
 * Shows the payment result layout. When it is destroyed, it broadcasts PAY_WECHAT_RESULT with its
 * result, and FwbActivity's receiver passes that result to Payment.onHandlerPayment.
 */
package com.dalrivia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvolin.lib.ui.EActivity;
import com.dalrivia.app.R;
import com.dalrivia.app.pay.Payment;

/**
 * 文件描述：支付结果页面，关闭时通过本地广播发送支付结果
 */
public class PaySuccessActivity extends EActivity {

    /**
     * Nothing in this class changes this value, so every broadcast reports success.
     */
    int result = Payment.PAYMENT_SUCCESS;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override
    protected int layout() {
        return R.layout.activity_wechat_pay_result;
    }

    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.setAction(Payment.PAY_WECHAT_RESULT);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        super.onDestroy();
    }
}
