/*
 * Application class that starts JPush push at creation, then in its app-create hook points the
 * shared web screen at FwbActivity with debugging off and starts Bugly crash reporting and MobSDK.
 */
package com.dalrivia.app;

import cn.jpush.android.api.JPushInterface;

import com.dorvolin.lib.EApp;
import com.dorvolin.lib.ui.WebActivity;
import com.dalrivia.app.ui.FwbActivity;
import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;

public class Fwb extends EApp {
    @Override
    protected String packageName() {
        return "com.dalrivia.app";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 配置极光
        JPushInterface.setDebugMode(false);
        // super.onCreate() runs before JPush is started, and debug mode is switched off before
        // init.
        JPushInterface.init(this);
    }

    @Override
    protected void onAppCreate() {
        // Both WebActivity settings are static fields, so once set here they hold for the whole
        // process.
        WebActivity.debug = false;

        // ui
        WebActivity.clazz = FwbActivity.class;

        // bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);

        // MobSDK
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }
}
