/*
 * Hosts the app's web pages and answers the native requests they make. intercept() routes each
 * protocol path to login, sharing, upgrade checks, or the lazily created Payment for orders and
 * recharges. Results come back either directly through onPaySuccess and onRechargeSuccess or
 * through local broadcasts handled by mReceiver, which is registered in onActivityCreated and
 * unregistered in onDestroy. Each outcome is shown by loading a page under host() into mWebView.
 * Location requests and permission results are passed to a Gaode instance created at startup.
 */
package com.dalrivia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.dorvolin.lib.Protocol;
import com.dorvolin.lib.Upgrade;
import com.dorvolin.lib.http.EUrls;
import com.dorvolin.lib.ui.ChatActivity;
import com.dorvolin.lib.ui.WebActivity;
import com.dalrivia.app.R;
import com.dalrivia.app.Share;
import com.dalrivia.app.ULogin;
import com.dalrivia.app.location.Gaode;
import com.dalrivia.app.pay.Payment;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Map;

public class FwbActivity extends WebActivity {

    /**
     * Created on first use by payment() and then reused, so the order recorded at payment time is
     * still there when the broadcast result arrives.
     */
    private Payment mPayment;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy; the three actions match the three branches of
        // mReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Payment.PAY_WECHAT_RESULT);
        intentFilter.addAction("url_auth");
        intentFilter.addAction("user_page");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        String registrationID = JPushInterface.getRegistrationID(this);
        mJavaScript.registrationID = registrationID;
        Log.i("WebActivity", registrationID);

        // gaode must be set before location() or onRequestPermissionsResult run, because both call
        // it without a null check.
        gaode = new Gaode(this);
    }

    @Override
    protected String host() {
        // Every call also overwrites the shared EUrls.HOST as a side effect.
        EUrls.HOST = "http://app.example";
        return "http://app.example";
    }

    @Override
    protected ULogin newLogin() {
        return new ULogin();
    }

    @Override
    protected void intercept(String path, Map<String, String> params) {
        // Prefixes are tested in this order and the first match wins; a path that matches none is
        // ignored.
        if (path.startsWith(Protocol.LOGIN_THIRD)) {
            login().onThirdLogin(params);
        } else if (path.startsWith(Protocol.SHARE)) {
            Share.share(this, params);
        } else if (path.startsWith(Protocol.PAY)) {
            // Both payment branches go through the same Payment instance from payment().
            payment().pay(params);
        } else if (path.startsWith(Protocol.UPGRADE)) {
            Upgrade.check(this);
        } else if (path.startsWith(Protocol.RECHARGE)) {
            payment().recharge(params);
        }
    }

    @Override
    protected void onDebug(View view) {
        // Each debug button id maps to one action; any other id does nothing.
        switch (view.getId()) {
            case R.id.btn_kefu:
                mJavaScript.javascript("onStartUpload");
                break;
            case R.id.btn_local:
                local();
                break;
            case R.id.btn_h5:
                index();
                break;
            case R.id.btn_clear_cache:
                mJavaScript.javascript("onUploadFailure");
                break;
            case R.id.btn_pay:
                Map<String, String> params = new HashMap<>(1);
                params.put("msg", "AndroidIosCallJavaScript Alert");
                mJavaScript.AndroidIosCallJavaScript("alert", params);
                break;
            case R.id.btn_chat:
                // A comma-separated list of file names, passed as one string argument to
                // onChooseResult.
                String cameraPath = "1.png,2.jpg";
                mJavaScript.javascript("onChooseResult", cameraPath);
                break;
        }
    }

    private Payment payment() {
        if (mPayment == null) {
            mPayment = Payment.with(this);
        }
        return mPayment;
    }

    /**
     * status is 1 for success and 0 for failure, as passed by Payment.onHandlerPayment. Example:
     * status 1 with order_sn "A1" loads host() + "/paySuccess?status=1&order_sn=A1".
     */
    public void onPaySuccess(int status, String order_sn) {
        StringBuilder builder = new StringBuilder();
        builder.append(host())
                .append("/paySuccess?status=").append(status)
                .append("&order_sn=").append(order_sn);
        Log.i("WebActivity", builder.toString());
        mWebView.loadUrl(builder.toString());
        // Clears the order again, so a later result with no new payment is treated as a recharge.
        payment().reset();
    }

    /**
     * Only a successful recharge opens the wallet page; a failed recharge just shows a toast in
     * Payment.
     */
    public void onRechargeSuccess() {
        StringBuilder builder = new StringBuilder();
        builder.append(host()).append("/myWallet");
        mWebView.loadUrl(builder.toString());
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Payment.PAY_WECHAT_RESULT, action)) {
                // A missing result extra counts as a failure.
                int result = intent.getIntExtra("result", Payment.PAYMENT_FAILURE);
                payment().onHandlerPayment(result);
            } else if (TextUtils.equals("url_auth", action)) {
                // Without extras, nothing is loaded.
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String isAuth = bundle.getString("is_auth");
                    String order = bundle.getString("order_sn");
                    StringBuilder builder = new StringBuilder();
                    builder.append(host());
                    // An is_auth of "1" goes on to place the order with order_sn; any other value,
                    // including none, opens the user type selection page.
                    if (TextUtils.equals("1", isAuth)) {
                        builder.append("/placeAnOrder?order_sn=")
                                .append(order);
                    } else {
                        builder.append("/selectUserType");
                    }
                    mWebView.loadUrl(builder.toString());
                }
            } else if (TextUtils.equals("user_page", action)) {
                // user_id is appended as given; a missing extra puts the text "null" in the URL.
                String userId = intent.getStringExtra("user_id");
                StringBuilder builder = new StringBuilder();
                builder.append(host()).append("/userHomepage?id=").append(userId);
                mWebView.loadUrl(builder.toString());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated, so broadcasts no longer reach this
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**********************
     * 导航
     ************************************************************/
    private Gaode gaode;

    @Override
    public void location() {
        // Runs the base behavior first, then asks gaode for a location.
        super.location();
        gaode.request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes only the request code and the grant results on to gaode.
        gaode.onRequestPermissionsResult(requestCode, grantResults);
    }





    /**
     * 环信Demo登录
     **********************************************************************/
    private void debugLogin() {
        // Logs in only when the chat client has no earlier session; both result callbacks only
        // write to the log.
        if (!EMClient.getInstance().isLoggedInBefore()) {
            final String username = "demo_user";
            final String password = "PASSWORD_PLACEHOLDER";
            EMClient.getInstance().login(username, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    Log.i("WebActivity", "登录环信成功");
                }

                @Override
                public void onProgress(int progress, String status) {
                    // 加载进度
                }

                @Override
                public void onError(int code, String message) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("登录环信失败:reason=")
                            .append(message)
                            .append(" errorCode=")
                            .append(code);
                    Log.i("WebActivity", builder.toString());
                }
            });
        }
    }

    /**
     * Opens a chat through ChatActivity.toChat with the given user id and a fixed nickname and
     * avatar URL.
     */
    private void debugChat(String user_id) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("nickname", "demo");
        params.put("headimgurl", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1521656309127&di=d6c81892d1e66746900a3a0cf2f9f83e&imgtype=0&src=http%3A%2F%2Fpic.yesky.com%2FuploadImages%2F2015%2F215%2F45%2F04L5VRR21C5W.jpg");
        ChatActivity.toChat(this, params);
    }

}
