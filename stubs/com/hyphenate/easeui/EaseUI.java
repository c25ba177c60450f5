// Stand-in for the modified EaseUI module (not served): with no IM notifications here, it tracks nothing.
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Object options) {
    }

    public void pushActivity(Activity activity) {
    }

    public void popActivity(Activity activity) {
    }
}
