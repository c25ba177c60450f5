package com.dalrivia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalrivia.app.ui.FwbActivity;
import com.dorvolin.lib.JavaScript;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/**
 * Starts the app as Android would (Fwb from the manifest, then FwbActivity), with the stub server as the JVM's HTTP
 * proxy, so the app keeps its own host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StubServer server;
    protected ActivityController<FwbActivity> controller;
    protected FwbActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        EMClient.getInstance().logout(true, NO_CALLBACK);
        controller = Robolectric.buildActivity(FwbActivity.class).setup();
        activity = controller.get();
    }

    protected ShadowWebView web() {
        return shadowOf((android.webkit.WebView) activity.mWebView.getView());
    }

    protected JavaScript js() {
        return (JavaScript) web().getJavascriptInterface("JSInterface");
    }

    /** The last request the stub server received: its path and form fields. */
    protected static String lastRequest() {
        return server.received.isEmpty() ? "" : server.received.get(server.received.size() - 1);
    }

    /** The page opens a link: it goes through the web view's client as in the app. */
    protected void open(String url) {
        android.webkit.WebView view = (android.webkit.WebView) activity.mWebView.getView();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the stub server answers on another thread). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Sets a stand-in's private field, as only a test may (to paid, or to a signed-in user). */
    protected static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    protected static final EMCallBack NO_CALLBACK = new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };
}
