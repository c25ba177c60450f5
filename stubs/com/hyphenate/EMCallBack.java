// Stand-in for the Hyphenate (Easemob) IM SDK's EMCallBack (an Android-native client of its own servers, not had here).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
