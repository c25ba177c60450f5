/*
 * Runs third-party login with WeChat, QQ or Sina Weibo through ShareSDK and hands the result to
 * the base login flow. onThirdLogin picks the platform by "type". auth clears any stored
 * authorisation and requests the user's profile. The listener turns the profile into a type,
 * openid, avatar and nickname, which sdkLogin posts to EUrls.LOGIN_THIRD. Failures and
 * cancellations of the profile request are reported through sendMessage with FAILURE.
 */
package com.dalrivia.app;

import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dorvolin.lib.ELogin;
import com.dorvolin.lib.http.EUrls;

import java.util.HashMap;
import java.util.Map;

public class ULogin extends ELogin {
    @Override
    public void onThirdLogin(Map<String, String> params) {
        String type = params.get("type");
        switch (type) {
            case "wechat":
                wechat();
                break;
            case "qq":
                qq();
                break;
            case "sina_weibo":
                sina();
                break;
        }
    }

    /**
     * 微信
     */
    public void wechat() {
        auth(ShareSDK.getPlatform(Wechat.NAME));
    }

    /**
     * 新浪
     */
    public void sina() {
        auth(ShareSDK.getPlatform(SinaWeibo.NAME));
    }

    /**
     * QQ
     */
    public void qq() {
        auth(ShareSDK.getPlatform(QQ.NAME));
    }

    /**
     * 授权
     */
    private void auth(Platform plat) {
        // A still-valid token is removed first, so each login goes through authorisation again and
        // does not silently reuse the last account.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                // 获取用户信息
                if (action == Platform.ACTION_USER_INFOR) {
                    // The builders start empty, so a platform name that matches none of the three
                    // branches yields an empty type, openid and nickname.
                    StringBuilder type = new StringBuilder();
                    StringBuilder openid = new StringBuilder();
                    StringBuilder nickname = new StringBuilder();

                    String uid = platform.getDb().getUserId(); // 获取用户id
                    String avatar = platform.getDb().getUserIcon(); // 头像
                    String plat_name = platform.getName(); // 平台名称

                    if (TextUtils.equals(Wechat.NAME, plat_name)) {
                        type.append("wechat");
                        // WeChat uses the unionid from the profile map as openid, while QQ and
                        // Weibo use the user id stored by the platform.
                        openid.append(hashMap.get("unionid").toString());
                        nickname.append(hashMap.get("nickname").toString());
                    } else if (TextUtils.equals(QQ.NAME, plat_name)) {
                        type.append("qq");
                        openid.append(uid);
                        nickname.append(hashMap.get("nickname").toString());
                    } else if (TextUtils.equals(SinaWeibo.NAME, plat_name)) {
                        type.append("sina");
                        openid.append(uid);
                        // Weibo's display name is read from "name", not "nickname".
                        nickname.append(hashMap.get("name").toString());
                    }
                    Log.i("Login", hashMap.toString());

                    sdkLogin(type.toString(), openid.toString(), avatar,
                            nickname.toString());
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Only errors in the profile request are reported to the caller, but the stack
                // trace is printed for every error.
                if (action == Platform.ACTION_USER_INFOR) {
                    sendMessage(FAILURE, "授权失败");
                }
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                if (action == Platform.ACTION_USER_INFOR) {
                    sendMessage(FAILURE, "取消授权");
                }
            }
        });
        // SSO is turned off, and showUser(null) asks for the current user's own profile, which is
        // what produces the ACTION_USER_INFOR callbacks above.
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * 登录
     */
    private void sdkLogin(String type, String openid, String avatar, String nickname) {
        Map<String, String> params = new HashMap<>(7);
        // Only WeChat adds a unionid field, and it holds the same value as openid; sign carries
        // the type, for example "sina" for Weibo.
        if (TextUtils.equals("wechat", type)) {
            params.put("unionid", openid);
        }
        params.put("sign", type);
        params.put("openid", openid);
        params.put("headimgurl", avatar);
        params.put("nickname", nickname);
        login(EUrls.LOGIN_THIRD, params);
    }
}
