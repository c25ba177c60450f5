/*
 * Keeps the page's one pending file callback. The hosting activity must forward its results to
 * onActivityResult, which answers the callback with the picked Uri or null and then clears it.
 */
package com.dorvolin.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Opens a chooser for a page's file input and hands the picked file back to the page.
 */
public class EWebChromeClient extends WebChromeClient {

    public static final int FILE_CHOOSER = 10;

    private final Activity activity;
    private ValueCallback<Uri[]> callback;

    public EWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // An unanswered earlier callback gets null first, so each callback the WebView hands over
        // is answered once.
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        callback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER);
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER || callback == null) {
            return;
        }
        // A cancel, a missing intent or an intent without data all give null, not an empty array.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        callback = null;
    }
}
