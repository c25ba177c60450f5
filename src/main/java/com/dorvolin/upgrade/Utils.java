/*
 * Reads the installed app's version name and decides, part by part, whether a version string given
 * from outside is newer.
 */
package com.dorvolin.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    /**
     * 获取当前APP的版本号
     */
    public static String version(Context context) {
        String version = "";
        try {
            String pkName = context.getPackageName();
            version = context.getPackageManager().getPackageInfo(pkName, 0).versionName;

            version = version.replace("-", "");
            version = version.replace("debug", "");
            version = version.replace("release", "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 判断服务器版本与当前app版本号
     */
    public static boolean compare(Context context, String newVersion) {
        String oldVersion = version(context);
        return compare(oldVersion, newVersion);
    }

    /**
     * 判断版本号
     */
    public static boolean compare(String oldVersion, String newVersion) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(oldVersion) || TextUtils.isEmpty(newVersion)) {
                result = false;
            } else {
                String[] newParts = newVersion.split("\\.");
                // 当前版本缺少的位数按0比较，如1.0与1.0.1比较时视为1.0.0
                while (oldVersion.split("\\.").length < newParts.length) {
                    oldVersion += ".0";
                }
                // After padding, old is never shorter than new but may be longer; its extra parts
                // are ignored, so "1.0.0" against "1.0" counts as equal.
                String[] oldParts = oldVersion.split("\\.");
                if (oldParts.length > 0 && newParts.length > 0) {
                    if (Integer.parseInt(oldParts[0]) < Integer.parseInt(newParts[0])) {
                        return true;
                    } else if (Integer.parseInt(oldParts[0]) > Integer.parseInt(newParts[0])) {
                        return false;
                    }
                }
                if (oldParts.length > 1 && newParts.length > 1) {
                    if (Integer.parseInt(oldParts[1]) < Integer.parseInt(newParts[1])) {
                        return true;
                    } else if (Integer.parseInt(oldParts[1]) > Integer.parseInt(newParts[1])) {
                        return false;
                    }
                }
                if (oldParts.length > 2 && newParts.length > 2) {
                    if (Integer.parseInt(oldParts[2]) < Integer.parseInt(newParts[2])) {
                        return true;
                    } else if (Integer.parseInt(oldParts[2]) > Integer.parseInt(newParts[2])) {
                        return false;
                    }
                }
                // Parts after the fourth are never compared, so "1.0.0.0.1" against "1.0.0.0.2"
                // gives false.
                if (oldParts.length > 3 && newParts.length > 3) {
                    if (Integer.parseInt(oldParts[3]) < Integer.parseInt(newParts[3])) {
                        return true;
                    } else if (Integer.parseInt(oldParts[3]) > Integer.parseInt(newParts[3])) {
                        return false;
                    }
                }
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
