/*
 * Starts an order payment or a wallet recharge through the Alipay or WeChat SDK and reports the
 * outcome to the hosting FwbActivity. pay() and recharge() first fetch SDK parameters from the
 * server through EClient. The reply goes either to alipay(), which runs payV2 on a new thread and
 * hands the result to mHandler, or to wechat(), which sends a PayReq to WeChat. Both routes end in
 * onHandlerPayment, reached from mHandler or from the activity's broadcast receiver. The shared
 * order field decides the branch there: set means an order payment, null or empty means a
 * recharge.
 */
package com.dalrivia.app.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.http.EResponse;
import com.dorvolin.lib.http.EUrls;
import com.dalrivia.app.alipay.PayResult;
import com.dalrivia.app.ui.FwbActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Payment {

    public static final String TAG = "Payment";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Broadcast action for WeChat results: PaySuccessActivity sends it and FwbActivity's receiver
     * listens for it.
     */
    public static final String PAY_WECHAT_RESULT = "pay_wechat_result";
    /**
     * Result codes taken by onHandlerPayment; FwbActivity also uses PAYMENT_FAILURE as the default
     * when a broadcast has no result extra.
     */
    public static final int PAYMENT_SUCCESS = 0;
    public static final int PAYMENT_FAILURE = -1;


    private FwbActivity activity;

    public static Payment with(FwbActivity activity) {
        return new Payment(activity);
    }

    // 需要支付的订单号，用于区别充值和消费
    public String order;

    public Payment(FwbActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears order first, so a request that fails or never starts leaves this object in recharge
     * mode. The provider is chosen by finding the value "alipay" or "wechat_pay" anywhere in the
     * map, not under a fixed key; if neither is present, nothing is requested.
     */
    public void pay(Map<String, String> map) {
        reset();
        String order_sn = map.get("order_sn");
        if (map.containsValue("alipay")) {
            getAliPayInfo(order_sn);
        } else if (map.containsValue("wechat_pay")) {
            getWechatPayInfo(order_sn);
        }
    }

    /**
     * 获取支付宝支付信息
     *
     * @param order_sn
     */
    private void getAliPayInfo(final String order_sn) {
        Map<String, String> param = new HashMap<>(2);
        param.put("method", "app");
        param.put("order_sn", order_sn);
        EClient.with().post(EUrls.PAY_ALIPAY, param, new EClient.OnResponse() {
            @Override
            public void successful(EResponse response) {
                // order is set only once the server answers, so the later SDK result is routed as
                // a payment for this order_sn.
                order = order_sn;
                String content = response.string("apiParameters");
                alipay(content);
            }

            @Override
            public void failure(String error) {
                activity.toast(error);
            }
        });
    }
    /**
     * 获取微信支付信息
     *
     * @param order_sn
     */
    private void getWechatPayInfo(final String order_sn) {
        Map<String, String> param = new HashMap<>(2);
        param.put("method", "app");
        param.put("order_sn", order_sn);
        EClient.with().post(EUrls.PAY_WECHAT, param, new EClient.OnResponse() {
            @Override
            public void successful(EResponse response) {
                order = order_sn;
                String content = response.string("apiParameters");
                wechat(content);
            }

            @Override
            public void failure(String error) {
                reset();
                activity.toast(error);
            }
        });
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * Payment, so that thread must have a Looper; results from the pay thread are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the result map that alipay() posts from payV2.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            int paymentState;
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                paymentState = PAYMENT_SUCCESS;
            } else {
                // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                paymentState = PAYMENT_FAILURE;
            }

            onHandlerPayment(paymentState);
        }
    };

    /**
     * orderInfo is the server's parameter string, passed unchanged to payV2.
     */
    private void alipay(final String orderInfo) {
        Log.i(TAG, orderInfo);
        // 支付宝支付需在子线程中调用，结果交给 mHandler 处理
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i(TAG, result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // A new thread is started on every call; its result reaches the constructing thread only
        // through mHandler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void wechat(String content) {
        try {
            JSONObject json = new JSONObject(content);

            // A retcode key marks an error reply; otherwise every key read below must exist, since
            // getString throws on a missing one and control lands in the catch.
            if (!json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");

                IWXAPI api = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");
                api.registerApp("WECHAT_APP_ID");
                api.sendReq(req);
            } else {
                Log.d("Payment", json.getString("retmsg"));
                activity.toast(json.getString("retmsg"));
                reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.toast("微信支付出错了");
            reset();
        }
    }

    /**
     * With order cleared, onHandlerPayment takes the recharge branch.
     */
    public void reset() {
        order = null;
    }

    /**
     * The whole map, including type, is posted as it is. A type of "3" selects Alipay using the
     * "str" field; any other value, or a missing type, goes to WeChat using "appApiParameters".
     */
    public void recharge(Map<String, String> map) {
        reset();
        final String type = map.get("type");
        EClient.with().post(EUrls.PAY_RECHARGE, map, new EClient.OnResponse() {
            @Override
            public void successful(EResponse response) {
                // order stays null, so the SDK result is handled as a recharge.
                reset();
                if (TextUtils.equals("3", type)) {
                    String content = response.string("str");
                    alipay(content);
                } else {
                    String content = response.string("appApiParameters");
                    wechat(content);
                }
            }

            @Override
            public void failure(String error) {
                reset();
                activity.toast(error);
            }
        });
    }

    /**
     * 是否是充值操作
     *
     * @return true：充值
     */
    public boolean isRecharge() {
        // TextUtils.isEmpty is true for both null and "", so an order that was reset or never set
        // counts as a recharge.
        return TextUtils.isEmpty(order);
    }

    /**
     * Only the two PAYMENT_ codes are acted on; any other value is ignored. Example: with order
     * "A1", PAYMENT_FAILURE calls onPaySuccess(0, "A1") and then clears order; with no order, the
     * same failure only shows a toast.
     */
    public void onHandlerPayment(int paymentState) {
        if (paymentState == PAYMENT_SUCCESS) {
            if(isRecharge()) {
                activity.toast("成功");
                activity.onRechargeSuccess();
            } else {
                activity.onPaySuccess(1, order);
                reset();
            }
        } else if (paymentState == PAYMENT_FAILURE) {
            if(isRecharge()) {
                activity.toast("失败");
            } else {
                activity.onPaySuccess(0, order);
                reset();
            }
        }
    }
}
