/*
 * Drives the pay and recharge bridge URLs through the host screen and checks how each one ends: a
 * loaded result page, a toast, or the WeChat result screen. Each test opens an appbridge URL and
 * waits for the request or page it expects. It then sets a payment SDK to paid and repeats with a
 * new order. The after-hook sets both PayTask and WXAPIFactory back to unpaid, so no test starts
 * in a paid state.
 */
package com.dalrivia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import com.alipay.sdk.app.PayTask;
import com.dalrivia.app.pay.Payment;
import com.dalrivia.app.ui.FwbActivity;
import com.dalrivia.app.ui.PaySuccessActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    @After
    public void unpaid() throws Exception {
        set(PayTask.class, "paid", false);
        set(WXAPIFactory.class, "paid", false);
    }

    @Test
    public void alipayOrderOpensPaySuccessWithItsStatus() throws Exception {
        open("appbridge://pay?pay_type=alipay&order_sn=A1");
        // While PayTask is unpaid, the result page gets status=0 for A1. Once it is set to paid,
        // A2 gets status=1.
        waitFor(() -> "http://app.example/paySuccess?status=0&order_sn=A1".equals(web().getLastLoadedUrl()));
        // substring(0, 11) is exactly the length of "/Pay/alipay", so this checks only the path at
        // the start of the last request and ignores its query.
        assertEquals("/Pay/alipay", lastRequest().substring(0, 11));

        set(PayTask.class, "paid", true);
        open("appbridge://pay?pay_type=alipay&order_sn=A2");
        waitFor(() -> "http://app.example/paySuccess?status=1&order_sn=A2".equals(web().getLastLoadedUrl()));
    }

    @Test
    public void payWithTheServerOutOfReachToasts() throws Exception {
        int closed;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves a port that
        // nothing listens on, so the proxy connection is refused and the app shows its
        // network-error toast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            open("appbridge://pay?pay_type=wechat_pay&order_sn=W9");
            waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Puts the proxy back on the test server's port so that later tests reach it again.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    @Test
    public void rechargeToastsItsResultAndOpensTheWalletWhenPaid() throws Exception {
        open("appbridge://myWallet?type=3&money=10");
        waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
        // 13 is the length of "/Pay/recharge", so again only the path is compared.
        assertEquals("/Pay/recharge", lastRequest().substring(0, 13));

        set(PayTask.class, "paid", true);
        open("appbridge://myWallet?type=3&money=10");
        waitFor(() -> "http://app.example/myWallet".equals(web().getLastLoadedUrl()));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayResultScreenTellsThePageWhenClosed() throws Exception {
        open("appbridge://pay?pay_type=wechat_pay&order_sn=W0");
        waitFor(() -> lastRequest().startsWith("/Pay/wechatpay"));
        // The answer for W0 is handled before WeChat is set to paid, or it would open the result screen for W0.
        Field payment = FwbActivity.class.getDeclaredField("mPayment");
        payment.setAccessible(true);
        // Reads the private mPayment field by reflection. Once its order is W0, the answer has
        // been handled.
        waitFor(() -> "W0".equals(((Payment) payment.get(activity)).order));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        set(WXAPIFactory.class, "paid", true);
        open("appbridge://pay?pay_type=wechat_pay&order_sn=W1");
        Intent[] wechat = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, because a lambda may
        // capture only effectively final locals.
        waitFor(() -> (wechat[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.dalrivia.app.wxapi.WXPayEntryActivity", wechat[0].getComponent().getClassName());
        // The started component is an alias; the package manager resolves it to PaySuccessActivity
        // as its target.
        assertEquals(PaySuccessActivity.class.getName(),
                activity.getPackageManager().resolveActivity(wechat[0], 0).activityInfo.targetActivity);

        // Creating and then destroying the result screen stands for the user closing it. After the
        // looper drains, the page must have loaded the paid status for W1.
        Robolectric.buildActivity(PaySuccessActivity.class, wechat[0]).setup().destroy();
        idle();
        assertEquals("http://app.example/paySuccess?status=1&order_sn=W1", web().getLastLoadedUrl());
    }
}
