package com.dorvolin.lib.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;

import com.dorvolin.lib.ELogin;
import com.dorvolin.lib.EWebChromeClient;
import com.dorvolin.lib.JavaScript;
import com.dorvolin.lib.Protocol;
import com.dorvolin.lib.R;
import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.utils.ESPUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebActivity extends EActivity {

    protected static final String TAG = "WebActivity";
    public static Class<?> clazz;

    /**
     * 是否调试模式
     */
    public static boolean debug;

    public WebView mWebView;
    public JavaScript mJavaScript;
    protected EWebChromeClient mWebChromeClient;

    protected ELogin mLogin;

    private ProgressDialog mLoading;//加载loading

    /**
     * Attached to the ELogin instance in login(). ChatActivity later reads the preferences this
     * listener writes, both for the sender avatar and for the "user" message extension.
     */
    private ELogin.OnLogin listener = new ELogin.OnLogin() {
        @Override
        public void register(Map<String, String> user) {
            /*自定义跳转注册界面*/
        }

        @Override
        public void successful(Map<String, String> user) {
            // Any of these can be null if the login map lacks the key. The session goes to EClient
            // either way, but it is pushed into the page only when non-empty.
            final String session = user.get("session_id");
            final String headimgurl = user.get("headimgurl");
            final String nickname = user.get("nickname");

            //缓存sessionid
            EClient.with().setSession(session);

            //缓存用户登录信息
            if (!TextUtils.isEmpty(session)) {
                mJavaScript.setSession(mWebView, session);
            }
            ESPUtils.setString(WebActivity.this, "nickname", nickname);
            ESPUtils.setString(WebActivity.this, "headimgurl", headimgurl);

            Log.i("Login", "登录完成，正在跳转到首页...");
        }

        @Override
        public void failure(String s) {
            WebActivity.this.toast(s);
            // A failure shows the message and tells the page false through onEaseLoginStatus.
            // successful does not send true here.
            onEaseLoginStatus(false);
        }
    };

    @Override
    protected int layout() {
        return R.layout.activity_web;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        // init creates the loading dialog and starts loading host(); debug then locks or unlocks
        // the drawer according to the static debug flag.
        init();
        debug();
    }

    public void index() {
        // History is cleared so that Back cannot return to pages seen before the home page. The
        // spinner stays up until hideLoading or onDestroy dismisses it.
        mWebView.clearHistory();
        mWebView.loadUrl(host());
        mLoading.show();
    }

    public void local() {
        mWebView.loadUrl("file:///android_asset/test.html");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        mLoading = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it closes only through hideLoading or
        // onDestroy.
        mLoading.setCancelable(false);
        mLoading.setMessage("正在加载...");
        mLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoading.setCanceledOnTouchOutside(false);
        mWebView = (WebView) find(R.id.web_view);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);

        //编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // 不显示缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);//设置可以缩放（默认是true）
        webSettings.setAppCacheEnabled(true);   //开启H5(APPCache)缓存功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSavePassword(false);

        // 添加js交互接口类
        mJavaScript = new JavaScript(this);
        // Page scripts reach mJavaScript through the global name "JSInterface".
        mWebView.addJavascriptInterface(mJavaScript, "JSInterface");
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // 重写点击动作,用webView载入
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                Log.i(TAG, url);
                // wedo链接和其他网站的页面交给系统打开，不在带JSInterface的webView里加载
                if (url.startsWith("wedo") || (url.startsWith("http")
                        && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(host()).getHost()))) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // If no app can handle the intent, the exception is printed and the URL is
                    // still consumed by returning true, so nothing loads.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (url.startsWith("http") || url.startsWith("https")) {
                    webview.loadUrl(url);//本站页面不通过系统，而通过webView打开
                } else if (url.startsWith("appbridge://")) {
                    // After the scheme is stripped, the rest is parsed by Protocol.parse into
                    // parameters and also matched by prefix against Protocol's action constants,
                    // in the order LOGIN_PLATFORM, then CHAT, then the subclass.
                    url = url.replace("appbridge://", "");
                    Map<String, String> map = Protocol.parse(url);
                    if (url.startsWith(Protocol.LOGIN_PLATFORM)) {
                        // login() creates the ELogin on first use, so its listener is attached
                        // before ease runs.
                        login().ease(map);
                    } else if (url.startsWith(Protocol.CHAT)) {
                        ChatActivity.toChat(WebActivity.this, map);
                    } else {
                        intercept(url, map);
                    }
                }
                return true;
            }
        });
        mWebChromeClient = new EWebChromeClient(this){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress reaching 100 is used as the page-finished signal for the bridge,
                // instead of WebViewClient.onPageFinished.
                if (newProgress == 100) {
                    mJavaScript.onPageFinished(mWebView);
                }
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);
        // index runs last so the clients, the bridge and mLoading all exist before the first load
        // starts.
        index();
    }

    /**
     * h5页面加载完成 隐藏加载动画
     */
    public void hideLoading() {
        // The null check matters because onDestroy sets mLoading to null.
        if (mLoading != null) {
            if (mLoading.isShowing()) {
                mLoading.cancel();
            }
        }
    }

    /**
     * 登录
     */
    @SuppressWarnings("unchecked")
    protected <T extends ELogin> T login() {
        // Created once and reused, so the listener is set only one time. The cast is unchecked: if
        // a caller's T differs from the type newLogin returns, a ClassCastException is thrown at
        // the caller.
        if (mLogin == null) {
            mLogin = newLogin();
            mLogin.setListener(listener);
        }
        return (T) mLogin;
    }

    protected abstract <T extends ELogin> T newLogin();

    public void onEaseLoginStatus(boolean status) {
        // Calls the page function onEaseLoginStatus with the boolean.
        mJavaScript.javascript("onEaseLoginStatus", status);
    }

    public void location() {
    }

    /**
     * Starts at 0, so the first Back press with no web history always shows the toast, because
     * currentTimeMillis minus 0 exceeds 2000.
     */
    private long mExitTime;

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the app exits only when there is nothing left to
        // go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            onDoublePressExitApp();
        }
    }

    /**
     * @Description :双击退出
     */
    private void onDoublePressExitApp() {
        // Example: a press at 10,000 ms shows the toast and records the time. A press at 11,500 ms
        // (1,500 elapsed) finishes the activity, while one at 12,500 ms (2,500 elapsed) shows the
        // toast again and resets the timer.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            toast("再按一次退出程序");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to both the chrome client and the bridge, whatever its requestCode.
        mWebChromeClient.onActivityResult(requestCode, resultCode, intent);
        mJavaScript.onActivityResult(mWebView, requestCode, resultCode, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added here and removed in onStop, so messages that arrive while the
        // activity is stopped never reach the page. The EaseUI push and pop calls are paired the
        // same way.
        EaseUI.getInstance().pushActivity(this);
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EaseUI.getInstance().popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLoading is set to null after cancelling, so a later hideLoading call skips it.
        mLoading.cancel();
        mLoading = null;
    }

    protected abstract void intercept(String url, Map<String, String> map);
    protected abstract String host();

    protected DrawerLayout dl_drawer;

    private void debug() {
        dl_drawer = (DrawerLayout) find(R.id.dl_drawer);
        final ViewStub vs_debug = (ViewStub) find(R.id.sv_debug);
        if (!debug) {
            dl_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            vs_debug.setVisibility(View.GONE);
        } else {
            dl_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            vs_debug.setVisibility(View.VISIBLE);
            // All debug buttons share one listener: it passes the view to the subclass's onDebug
            // and then closes the drawer.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDebug(v);
                    dl_drawer.closeDrawers();
                }
            };
            find(R.id.btn_qq).setOnClickListener(listener);
            find(R.id.btn_wechat).setOnClickListener(listener);
            find(R.id.btn_weibo).setOnClickListener(listener);
            find(R.id.btn_kefu).setOnClickListener(listener);
            find(R.id.btn_set_session).setOnClickListener(listener);
            find(R.id.btn_get_session).setOnClickListener(listener);
            find(R.id.btn_pay).setOnClickListener(listener);
            find(R.id.btn_clear_cache).setOnClickListener(listener);
            find(R.id.btn_chat).setOnClickListener(listener);
            find(R.id.btn_local).setOnClickListener(listener);
            find(R.id.btn_h5).setOnClickListener(listener);
        }
    }

    /**
     * 处理调试界面点击事件
     */
    protected abstract void onDebug(View v);

    /**
     * Registered only between onResume and onStop. Each received message becomes one JSON object
     * passed to the page's onChatSuccessful function.
     */
    private EMMessageListener messageListener = new EMMessageListener() {

        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                try {
                    // The object always carries id, from, to, type (the chat type enum name), data
                    // and chat_type. ext.user is added only when the message has a "user"
                    // extension.
                    JSONObject data = new JSONObject();
                    data.put("id", message.getMsgId());
                    data.put("from", message.getFrom());
                    data.put("to", message.getTo());
                    data.put("type", message.getChatType().name());
                    EMMessageBody eBody = message.getBody();
                    // Bodies that are not text, image or voice keep these defaults. A location
                    // message, for example, reaches the page as chat_type "txt" with data "".
                    String chatType = "txt";
                    String value = "";
                    if (eBody instanceof EMTextMessageBody) {
                        chatType = "txt";
                        value = ((EMTextMessageBody)eBody).getMessage();
                    } else if (eBody instanceof EMImageMessageBody) {
                        chatType = "image";
                        // Image and voice messages pass their remote URL, not local file content.
                        value = ((EMImageMessageBody)eBody).getRemoteUrl();
                    } else if (eBody instanceof EMVoiceMessageBody) {
                        chatType = "voice";
                        value = ((EMVoiceMessageBody)eBody).getRemoteUrl();
                    }
                    data.put("data", value);
                    data.put("chat_type", chatType);
                    Map<String, Object> mExt = message.ext();
                    if (mExt != null && mExt.containsKey("user")) {
                        JSONObject ext = new JSONObject();
                        Object obj = mExt.get("user");
                        // The extension is turned into a string and parsed again. If it is not
                        // valid JSON, the JSONException is caught below, that message is skipped
                        // and the loop continues.
                        ext.put("user", new JSONObject(obj.toString()));
                        data.put("ext", ext);
                    }
                    mJavaScript.javascript("onChatSuccessful", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }
    };
}
