/*
 * Shares a link, text and image to WeChat, WeChat Moments, QQ or Sina Weibo through ShareSDK's
 * one-key share. The map entry point picks the platform from the "type" key. Each per-platform
 * method passes that platform's name to the common share method, which URL-decodes the values and
 * then fills in and shows the share dialog.
 */
package com.dalrivia.app;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.net.URLDecoder;
import java.util.Map;

public final class Share {

    /**
     * params needs a non-null "type", since switching on a null String throws
     * NullPointerException; an unknown type such as "email" matches no case and nothing is shared.
     */
    public static void share(Context context, Map<String, String> params) {
        String type = params.get("type");
        String url = params.get("url");
        String txt = params.get("text");
        String image = params.get("image");

        switch (type) {
            case "wechat":
                wechat(context, url, txt, image);
                break;
            case "wechat_moments":
                moments(context, url, txt, image);
                break;
            case "qq":
                qq(context, url, txt, image);
                break;
            case "sina_weibo":
                sina(context, url, txt, image);
                break;
        }
    }

    /**
     * 微信
     */
    public static void wechat(Context context, String url, String txt, String image) {
        share(context, Wechat.NAME, url, txt, image);
    }

    /**
     * 朋友圈
     */
    public static void moments(Context context, String url, String txt, String image) {
        share(context, WechatMoments.NAME, url, txt, image);
    }

    /**
     * QQ
     */
    public static void qq(Context context, String url, String txt, String image) {
        share(context, QQ.NAME, url, txt, image);
    }

    /**
     * 新浪
     */
    public static void sina(Context context, String url, String txt, String image) {
        share(context, SinaWeibo.NAME, url, txt, image);
    }

    /**
     * 分享
     */
    public static void share(Context context, String platform, String url, String txt, String image) {
        // Values arrive URL-encoded, so "a%20b" becomes "a b" here; a value that fails to decode
        // is passed on as it came.
        url = decode(url);
        txt = decode(txt);
        image = decode(image);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        oks.setPlatform(platform);
        // The same text fills both the title and the body, and the decoded url serves as the title
        // link, the content link and the site link.
        oks.setTitleUrl(url);
        oks.setTitle(txt);
        oks.setText(txt);
        oks.setImageUrl(image);
        oks.setUrl(url);
        // The site name comes from the app_name string resource.
        oks.setSite(context.getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }

    /**
     * Any exception, including one from a null argument, is printed and the argument is returned
     * unchanged.
     */
    private static String decode(String string) {
        try {
            string = URLDecoder.decode(string, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
