// Stand-in for ShareSDK's Platform (not served). With no provider app here, showUser fails, unless a test has given
// the platform a signed-in user's profile ("id", "icon" and the platform's own keys).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private HashMap<String, Object> user;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.token != null;
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        if (user == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + ": no signed-in user"));
            return;
        }
        db.userId = String.valueOf(user.get("id"));
        db.userIcon = String.valueOf(user.get("icon"));
        db.token = name + ":" + db.userId;
        listener.onComplete(this, ACTION_USER_INFOR, new HashMap<>(user));
    }
}
