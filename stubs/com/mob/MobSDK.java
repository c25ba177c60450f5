// Stand-in for MobSDK, the sign-in and share SDK's start (not served): nothing to start here.
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context, String appKey, String appSecret) {
    }
}
