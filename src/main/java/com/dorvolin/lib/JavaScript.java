/*
 * Bridge between a WebActivity's WebView page and native code. Methods marked @JavascriptInterface
 * are called from page script: they pass a session, ask for location, push id or photo picking.
 * The other methods build "javascript:" URLs or evaluateJavascript calls that read or write
 * localStorage and call page functions. Every native-to-page call goes through javascript(String,
 * Object[]), which quotes and escapes each argument and posts loadUrl to the handler. Photo
 * selection runs as choose → PhotoPicker → onActivityResult → a sequential upload queue →
 * onChooseResult on the page.
 */
package com.dorvolin.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.http.EResponse;
import com.dorvolin.lib.http.EUrls;
import com.dorvolin.lib.ui.WebActivity;
import com.dorvolin.lib.utils.EUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONObject;

public class JavaScript {

    private static final String TAG = "JSInterface";

    /**
     * Bound to the looper of the thread that builds this object. Bridge callbacks arrive on
     * another thread, and page calls are posted back here.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private WebView mWebView;
    public WebActivity activity;
    public String registrationID;
    /**
     * Files still waiting for upload, head first, and the URLs returned by the server in upload
     * order; both are cleared when a new pick arrives and after a full batch.
     */
    private List<String> mPendingImages = new ArrayList<>(3), mUploadedImages = new ArrayList<>(3);

    public JavaScript(WebActivity activity) {
        this.activity = activity;
        mWebView = activity.mWebView;
    }

    @JavascriptInterface
    public void getSession(String session) {
        // A valid session is stored in the HTTP client and triggers a relogin. Anything else
        // clears the stored session and, if the IM client had logged in before, logs it out as
        // well.
        if (isSession(session)) {
            // Session有效，设置账号信息并重新登录
            EClient.with().setSession(session);
            Log.i(TAG, "获取用户Session成功：" + session);
            ELogin.relogin();
        } else {
            // Session无效，执行清空账号信息操作
            EClient.with().clearSession();
            Log.i(TAG, "获取用户Session失败：" + session);
            if (EMClient.getInstance().isLoggedInBefore()) {
                EMClient.getInstance().logout(false, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "退出登录");
                    }

                    @Override
                    public void onError(int i, String s) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("退出登录环信失败:").append("ErrorCode = ").append(i).append(";reason = ").append(s);
                        Log.i(TAG, sb.toString());
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            }
        }
    }

    public void onPageFinished(WebView view) {
        StringBuilder js = new StringBuilder();
        js.append("javascript:(function(){");
        js.append("var localStorage = window.localStorage;");
        // The page reaches this object as window.JSInterface, so the stored session_id comes back
        // through getSession.
        js.append("window.JSInterface.getSession(localStorage.getItem('session_id'))");
        js.append("})()");
        Log.i(TAG, js.toString());
        view.loadUrl(js.toString());
    }

    public void setSession(WebView view, String session) {
        // evaluateJavascript exists only from KitKat on. Older versions run a "javascript:" URL
        // instead and then reload the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder js = new StringBuilder();
            js.append("window.localStorage.setItem('session_id','").append(escape(session)).append("');");
            Log.i(TAG, js.toString());
            view.evaluateJavascript(js.toString(), null);
        } else {
            StringBuilder js = new StringBuilder();
            js.append("javascript:(function(){");
            js.append("var localStorage = window.localStorage;");
            js.append("localStorage.setItem('session_id','").append(escape(session));
            js.append("')})()");
            Log.i(TAG, js.toString());
            view.loadUrl(js.toString());
            view.reload();
        }
    }

    public void set(WebView view, String key, String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StringBuilder js = new StringBuilder();
            js.append("window.localStorage.setItem('").append(escape(key)).append("','").append(escape(value)).append("');");
            Log.i(TAG, js.toString());
            view.evaluateJavascript(js.toString(), null);
        } else {
            StringBuilder js = new StringBuilder();
            js.append("javascript:(function(){");
            js.append("var localStorage = window.localStorage;");
            js.append("localStorage.setItem('").append(escape(key)).append("','").append(escape(value));
            js.append("')})()");
            Log.i(TAG, js.toString());
            view.loadUrl(js.toString());
            view.reload();
        }
    }

    public void get(WebView view, String method, String key) {
        StringBuilder js = new StringBuilder();
        js.append("javascript:(function(){");
        js.append("var localStorage = window.localStorage;");
        js.append("window.JSInterface.").append(method).append("(localStorage.getItem('").append(escape(key)).append("'))");
        js.append("})()");
        Log.i(TAG, js.toString());
        view.loadUrl(js.toString());
    }

    private static String escape(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * Rejects null, empty, and the literal strings "null" and "undefined".
     */
    public static boolean isSession(String session) {
        return !TextUtils.isEmpty(session) && !TextUtils.equals("null", session) && !TextUtils.equals("undefined", session);
    }

    @JavascriptInterface
    public void hideLoading() {
        activity.hideLoading();
    }

    @JavascriptInterface
    public void startLocation() {
        activity.location();
    }

    @JavascriptInterface
    public void getRegistrationId() {
        // Sends the registrationID field as it currently is; if it was never set, the page
        // receives the string 'null'.
        javascript("setRegistrationId", registrationID);
    }

    @JavascriptInterface
    public void choose() {
        choosePhoto(3);
    }

    @JavascriptInterface
    public void choose(String photoCount) {
        // Defaults to 3 when the argument is empty or not an integer, for example "abc".
        int count = 3;
        if (!TextUtils.isEmpty(photoCount)) {
            try {
                count = Integer.parseInt(photoCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        choosePhoto(count);
    }

    private void choosePhoto(int photoCount) {
        PhotoPicker.builder()
                .setPhotoCount(photoCount)
                .setShowCamera(true)
                .setShowGif(false)
                .setPreviewEnabled(true)
                .start(activity, 233);
    }

    public void onActivityResult(WebView webView, int requestCode, int resultCode, Intent data) {
        // Only successful results for request 233 start an upload. Any earlier queue is discarded
        // before the new selection is copied in.
        if (requestCode == 233 && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> list = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            mPendingImages.clear();
            mUploadedImages.clear();
            mPendingImages.addAll(list);
            upload();
        }
    }

    /**
     * Joins the uploaded URLs with commas in upload order. For example [u1, u2] gives "u1,u2",
     * which javascript() then passes as one escaped string argument. Both lists are then cleared.
     */
    private void onUploaded() {
        StringBuilder images = new StringBuilder();
        boolean hasMore = false;
        for (String img : mUploadedImages) {
            images.append(hasMore ? "," : "");
            images.append(img);
            hasMore = true;
        }
        javascript("onChooseResult", images.toString());
        mPendingImages.clear();
        mUploadedImages.clear();
    }

    /**
     * Uploads one file at a time: the head of mPendingImages is sent base64-encoded, and on
     * success its URL is added, the head removed, and the method called again. It ends in
     * onUploaded once the queue is empty. onStartUpload and helloVue are sent before each file,
     * not once per batch.
     */
    private void upload() {
        if (!mPendingImages.isEmpty()) {
            javascript("onStartUpload");
            javascript("helloVue");
            String img = mPendingImages.get(0);
            String base64 = EUtils.toBase64(img);
            Map<String, String> params = new HashMap<>(3);
            params.put("image", base64);
            params.put("dir", "Comment");
            EClient.with().post(EUrls.UPLOAD, params, new EClient.OnResponse() {
                @Override
                public void successful(EResponse response) {
                    String image = response.string("image");
                    mUploadedImages.add(image);
                    mPendingImages.remove(0);
                    Log.i(TAG, image);
                    if (mPendingImages.isEmpty()) {
                        onUploaded();
                    } else {
                        upload();
                    }
                }

                @Override
                public void failure(String error) {
                    activity.toast(error);
                    javascript("onUploadFailure");
                }
            });
        }
    }

    public void javascript(String method) {
        // An empty list produces "javascript:method()" with no arguments.
        javascript(method, new ArrayList<Object>(0));
    }

    /**
     * Numbers and booleans are still sent as quoted strings, so 3 arrives in the page as '3'.
     */
    public void javascript(String method, int params) {
        javascript(method, new Object[]{params});
    }

    public void javascript(String method, boolean params) {
        javascript(method, new Object[]{params});
    }

    public void javascript(String method, JSONArray params) {
        javascript(method, params.toString());
    }

    public void javascript(String method, JSONObject params) {
        javascript(method, params.toString());
    }

    public void javascript(String method, StringBuilder params) {
        javascript(method, params.toString());
    }

    public void javascript(String method, String params) {
        javascript(method, new Object[]{params});
    }

    public <T> void javascript(final String method, final List<T> params) {
        javascript(method, params.toArray(new Object[params.size()]));
    }

    public void javascript(final String method, final Object[] params) {
        final StringBuilder js = new StringBuilder();
        js.append("javascript:").append(method).append("(");
        if (params != null) {
            boolean hasMore = false;
            for (Object param : params) {
                js.append(hasMore ? "," : "");
                js.append("'").append(escape(String.valueOf(param))).append("'");
                hasMore = true;
            }
        }
        js.append(")");
        handler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(js.toString());
                Log.i("JavaScript", js.toString());
            }
        });
    }

    @JavascriptInterface
    public void JavaScriptCallAndroidIos(String url) {
        String protocol = Protocol.protocol(url);
        if (TextUtils.equals("toast", protocol)) {
            Map<String, String> params = Protocol.parse(url);
            activity.toast("弹出一个toast msg = " + params.get("msg"));
        }
    }

    public void AndroidIosCallJavaScript(String protocol) {
        AndroidIosCallJavaScript(protocol, null);
    }

    public void AndroidIosCallJavaScript(String protocol, Map<String, String> extra) {
        StringBuilder url = new StringBuilder(Protocol.PROTOCOL).append(protocol);
        if (extra != null && !extra.isEmpty()) {
            url.append("?");
            Set<String> keys = extra.keySet();
            boolean hasMore = false;
            for (String key : keys) {
                url.append(hasMore ? "&" : "");
                url.append(key).append("=").append(extra.get(key));
                hasMore = true;
            }
        }
        javascript("AndroidIosCallJavaScript", url);
    }

}
