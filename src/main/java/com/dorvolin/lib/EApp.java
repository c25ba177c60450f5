/*
 * Base application class that sets up shared services once, only in the app's main process, and
 * then hands over to the subclass. onCreate compares the current process name with packageName().
 * Only when they match does it store the application context and initialise the HTTP client, the
 * IM SDK and the X5 web core. It then registers an IM connection listener and finally calls
 * onAppCreate(). When the IM connection drops because the account logged in on another device, the
 * user is told by a notification if the app is in the background, or by a toast if it is in front.
 */
package com.dorvolin.lib;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvolin.lib.http.EClient;
import com.dorvolin.lib.ui.WebActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.util.EasyUtils;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

public abstract class EApp extends MultiDexApplication {

    /**
     * Set only by onCreate in the main process, so it stays null before then and in every other
     * process of the app.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        String process = process(this);
        // process() returns null when no running process matches this pid, and TextUtils.equals
        // then yields false, so all initialisation is skipped in that case too.
        if (TextUtils.equals(this.packageName(), process)) {
            context = this.getApplicationContext();

            // 网络初始化
            EClient.with().init(this);

            /*
             * 初始化环信IM
             */
            EaseUI.getInstance().init(this, null);
            EMClient.getInstance().setDebugMode(false);
            this.setConnectionListener();

            this.x5();

            // Called last so the subclass can rely on the context, HTTP client and IM client
            // already being set up.
            this.onAppCreate();
        }
    }

    private void x5() {
        // The callback only logs whether the X5 core loaded; initialisation continues
        // asynchronously and the app does not wait for it.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5內核初始化完成的回調，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("app", " onViewInitFinished is " + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
                // do nothing
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

    }

    /**
     * Finds this process's name by matching its pid against ActivityManager's running-process
     * list, and returns null if the list is null or has no entry with a name.
     */
    private String process(Context context) {
        String process = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                if (proInfo.pid == android.os.Process.myPid()) {
                    if (proInfo.processName != null) {
                        process = proInfo.processName;
                        break;
                    }
                }
            }
        }
        return process;
    }

    public static Context app() {
        return context;
    }

    private void setConnectionListener() {
        EMConnectionListener connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                // Only disconnect code 206 is acted on; every other code is ignored, including
                // ordinary network loss.
                if (error == 206) {
                    // 显示帐号在其他设备登录
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The listener may be called off the main thread, while Toast and foreground
                    // checks are done here on the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectionConflict();
                        }
                    });
                }
            }

            @Override
            public void onConnected() {
            }
        };

        //注册连接监听
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    private void onConnectionConflict() {
        if (!EasyUtils.isAppRunningForeground(this)) {
            showConflictNotifier();
        } else {
            showConflictToast();
        }
    }

    private void showConflictNotifier() {
        Intent intent = new Intent(this, WebActivity.clazz);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notifier)
                        .setContentTitle("提示")
                        .setContentText("您的帐号在另一台设备上登录！");

        mBuilder.setTicker("您的帐号在另一台设备上登录,点击重新登录！");

        mBuilder.setAutoCancel(true);

        // Request code 1001 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, and the
        // same id 1001 in notify() replaces an earlier notification, so repeated conflicts leave
        // only one entry.
        PendingIntent pi = PendingIntent.getActivity(
                this,
                1001,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );

        mBuilder.setContentIntent(pi);

        mNotificationManager.notify(
                1001,
                mBuilder.build()
        );
    }

    private void showConflictToast() {
        Toast.makeText(this.getApplicationContext(), "您的帐号在另一台设备上登录", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Subclass hook run once, after the shared setup and only in the main process.
     */
    protected abstract void onAppCreate();

    /**
     * Must return the main process name, normally the application id; if it does not match,
     * nothing in onCreate beyond super.onCreate() runs.
     */
    protected abstract String packageName();

}
