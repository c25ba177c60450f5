package com.dalrivia.app;

import static org.robolectric.Shadows.shadowOf;

import com.dalrivia.app.ui.FwbActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start: does the host's part and no more. Under Robolectric it starts the app from the manifest (Fwb) and its
 * launcher screen, with the stub server as the JVM's HTTP proxy, and prints what the screen opened.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        FwbActivity activity = Robolectric.buildActivity(FwbActivity.class).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) activity.mWebView.getView();
        System.out.println("FwbActivity opened " + shadowOf(view).getLastLoadedUrl());
        server.stop();
    }
}
