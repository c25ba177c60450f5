// Stand-in for Bugly's crash report (its init posts to its own servers, which no run here may contact): plain, no network.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "crash report for " + appId + " kept on this device");
    }
}
