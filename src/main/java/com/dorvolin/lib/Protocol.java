package com.dorvolin.lib;

import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class Protocol {

    public static final String PROTOCOL = "mitchell://";
    public static final String SHARE = "share";
    public static final String LOGIN_THIRD = "third_login";
    public static final String LOGIN_PLATFORM = "login";
    public static final String NAVIGATION = "navigation";
    public static final String RECHARGE = "myWallet";
    public static final String CHAT = "chat";
    public static final String PAY = "pay";
    public static final String UPGRADE = "upgrade";

    public static String protocol(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            try {
                url = url.replace(PROTOCOL, "");
                int index = url.indexOf("?");
                if (index >= 0) {
                    url = url.substring(0, index);
                }
            } catch (Exception e) {
            }
        }
        return url;
    }

    /**
     * Without a '?', indexOf gives -1 and the whole string is parsed as parameters. Pairs without
     * '=' are dropped, a later duplicate key overwrites an earlier one, and split with limit 2
     * keeps any further '=' in the value. Null input ends in the catch with an empty map.
     */
    public static Map<String, String> parse(String url) {
        Map<String, String> map = new HashMap<>(3);
        try {
            int index = url.indexOf("?");
            String params = url.substring(index + 1);
            String[] pair = params.split("&");
            for (String str : pair) {
                String[] keyValue = str.split("=", 2);
                if (keyValue.length > 1) {
                    map.put(keyValue[0], decode(keyValue[1]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String ease(String user_id) {
        return "dqapp" + user_id;
    }

    /**
     * Decodes percent escapes and '+' as UTF-8. On malformed input such as "%zz" it returns the
     * string unchanged.
     */
    public static String decode(String string) {
        try {
            string = URLDecoder.decode(string, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

}
