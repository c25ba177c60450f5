// Stand-in for ShareSDK's PlatformDb (not served): the signed-in account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String token;
    String userId;
    String userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
