// Stand-in for the modified EaseUI module (not served): keeps the activities in front.
package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EaseUI {

    private static final EaseUI INSTANCE = new EaseUI();

    private final List<Activity> activities = new ArrayList<>();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Object options) {
    }

    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }
}
