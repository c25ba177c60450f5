// Stand-in for EaseUI's EaseUserUtils (not served): the avatars the chat shows.
package com.hyphenate.easeui.utils;

public class EaseUserUtils {
    public static String HOST;
    public static String RECEIVE_AVATAR;
    public static String SENDER_AVATAR;
}
