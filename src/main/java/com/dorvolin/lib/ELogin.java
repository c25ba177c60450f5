/*
 * Runs the login flow. login posts to the server and turns the reply's data object into a string
 * map. A reply without session_id goes to the listener's register; one with it goes to ease, which
 * stores the user and logs into the IM with the name Protocol.ease gives for the user id, used as
 * both user and password. Failures from either step travel as FAILURE messages through a
 * main-looper handler, so the listener hears every outcome on the main thread. relogin reuses the
 * stored user_id.
 */
package com.dorvolin.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.http.EResponse;
import com.dorvolin.lib.utils.ESPUtils;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Login flow: the server's user is kept and logged in to the IM, and the listener hears the
 * outcome on the main thread.
 */
public class ELogin {

    public interface OnLogin {
        void register(Map<String, String> user);

        void successful(Map<String, String> user);

        void failure(String s);
    }

    private static final String TAG = "ELogin";
    protected static final int FAILURE = 2;

    private OnLogin listener;

    /**
     * Acts only on FAILURE messages, and drops them while no listener is set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FAILURE && listener != null) {
                listener.failure((String) msg.obj);
            }
        }
    };

    public void setListener(OnLogin listener) {
        this.listener = listener;
    }

    /**
     * 第三方登录，由子类实现
     */
    public void onThirdLogin(Map<String, String> params) {
    }

    /**
     * The text becomes the message object, which handleMessage casts back to String.
     */
    public void sendMessage(int what, String msg) {
        handler.sendMessage(handler.obtainMessage(what, msg));
    }

    public void login(String path, Map<String, String> params) {
        EClient.with().post(path, params, new EClient.OnResponse() {
            @Override
            public void successful(EResponse response) {
                Map<String, String> user = new HashMap<>();
                for (Iterator<String> keys = response.data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns every value, numbers and nested objects included, into a
                    // string.
                    user.put(key, response.data.optString(key));
                }
                // A missing or empty session_id sends the user to register instead of ease.
                if (TextUtils.isEmpty(user.get("session_id"))) {
                    listener.register(user);
                } else {
                    ease(user);
                }
            }

            @Override
            public void failure(String error) {
                sendMessage(FAILURE, error);
            }
        });
    }

    /**
     * 保存用户并登录环信
     */
    public void ease(final Map<String, String> user) {
        final String userId = user.get("user_id");
        // Saved before the IM login, so relogin finds user_id even when this login fails.
        ESPUtils.setString(EApp.app(), "user_id", userId);
        ESPUtils.setString(EApp.app(), "nickname", user.get("nickname"));
        ESPUtils.setString(EApp.app(), "headimgurl", user.get("headimgurl"));
        String name = Protocol.ease(userId);
        EMClient.getInstance().login(name, name, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Posted so successful runs on the main looper, like the FAILURE path.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.successful(user);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                sendMessage(FAILURE, message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 环信未登录时，用保存的用户重新登录
     */
    public static void relogin() {
        String userId = ESPUtils.getString(EApp.app(), "user_id");
        // Nothing to do when the IM already reports a login or no user was ever stored; ESPUtils
        // gives "" for a missing key.
        if (EMClient.getInstance().isLoggedInBefore() || TextUtils.isEmpty(userId)) {
            return;
        }
        String name = Protocol.ease(userId);
        EMClient.getInstance().login(name, name, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "重新登录环信成功");
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "重新登录环信失败:" + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
