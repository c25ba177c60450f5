/*
 * Checks whether a newer app version is offered and, if so, downloads the APK and opens the system
 * installer. Building an Upgrade does all the work: the constructor compares the installed version
 * with the given one and then either downloads at once (silent) or asks first in a dialog.
 * DownloadManager saves the file into the public Downloads folder. A broadcast receiver waits for
 * completion, checks that the file is this app with the same signing certificates, and then starts
 * the install.
 */
package com.dorvolin.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.Arrays;

public class Upgrade {
    /**
     * File name in the public Downloads folder, used both for the request and for the file that is
     * checked and installed.
     */
    private String apk;
    private String title;
    /**
     * FileProvider authority used on Android 7.0 and later.
     */
    private String provider;
    private String url;
    private String version;
    private String message;
    private boolean silent;

    private Context context;

    Upgrade(Builder builder) {
        this.apk = builder.apk;
        this.title = builder.title;
        this.provider = builder.provider;
        this.url = builder.url;
        this.version = builder.version;
        this.message = builder.message;
        this.silent = builder.silent;
        this.context = builder.context;

        // Nothing happens unless the given version is higher: with 1.2.0 installed, an offer of
        // 1.2.1 proceeds and an offer of 1.2.0 does not.
        if (Utils.compare(context, version)) {
            if (silent) {
                download();
            } else {
                dialog();
            }
        }
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("发现新版本");
        builder.setMessage(message);
        // The negative button has no listener, so it only closes the dialog.
        builder.setNegativeButton("我知道了", null);
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download();
            }
        });
        builder.show();
    }

    private void download() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id stored at enqueue time is read back from preferences to get the
                // download's URI on older Android.
                long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("downloadUpdateId", 0);
                DownloadManager fileManager = (DownloadManager) Upgrade.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The receiver unregisters itself on the first completion broadcast, so it handles
                // only one completion.
                Upgrade.this.context.unregisterReceiver(this);
                File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File apkFile = new File(fileDir, Upgrade.this.apk);
                // An APK that can't be parsed, belongs to another package or is signed differently
                // is not installed.
                if (!Upgrade.this.verify(apkFile)) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(Upgrade.this.context, Upgrade.this.provider, apkFile);
                    Upgrade.this.install(uri);
                } else {
                    Uri uri = fileManager.getUriForDownloadedFile(id);
                    Upgrade.this.install(uri);
                }
            }
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request download = new DownloadManager.Request(Uri.parse(url));
        // Wi-Fi or mobile data are allowed but roaming is not, and the download shows in the
        // system Downloads app under title.
        download.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        download.setAllowedOverRoaming(false);
        download.setVisibleInDownloadsUi(true);
        download.setTitle(title);
        // An earlier download under the same name is removed, or DownloadManager would save this one
        // under another name and the receiver would install the old file.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apk).delete();
        download.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apk);

        long id = manager.enqueue(download);
        // commit() writes synchronously, so the id is stored before the receiver can read it.
        prefs.edit().putLong("downloadUpdateId", id).commit();

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, filter);
    }

    private boolean verify(File file) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name and signing certificates from the downloaded file without
        // installing it; null means the file couldn't be parsed as an APK.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The download must carry at least one signature, and its signature array must equal
            // the installed app's; a missing or empty array fails.
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void install(Uri uri) {
        // A null URI, for example when DownloadManager has no file for the id, starts no
        // installer.
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets a non-Activity context start the installer, and the read grant lets
            // the installer open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public static class Builder {
        private String apk = "upgrade.apk";
        private String title = "下载应用";
        private String provider = "com.dorvolin.upgrade.FileProvider";
        private String url;
        private String version;
        private String message;
        private boolean silent;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder provider(String provider) {
            this.provider = provider;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder silent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * build() runs the version check at once and may show the dialog or start the download
         * right away.
         */
        public Upgrade build() {
            return new Upgrade(this);
        }
    }
}
