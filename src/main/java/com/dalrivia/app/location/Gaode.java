/*
 * Gets one location fix for the page. request checks the fine-location permission and either
 * starts at once or asks for it, and the activity must pass its permission result to
 * onRequestPermissionsResult to continue. start builds a one-shot client whose listener releases
 * it on the first callback. It then either toasts the error or sends the coordinates and address
 * parts to the page's onLocationResult as JSON.
 */
package com.dalrivia.app.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalrivia.app.Utils;
import com.dalrivia.app.ui.FwbActivity;

import org.json.JSONObject;

/**
 * 高德定位：一次定位，结果交给页面的 onLocationResult
 */
public class Gaode {

    /**
     * onRequestPermissionsResult matches this code so it ignores results of other permission
     * requests.
     */
    private static final int REQUEST_LOCATION = 100;

    private final FwbActivity activity;

    public Gaode(FwbActivity activity) {
        this.activity = activity;
    }

    public void request() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            // Asks for fine and coarse together; the answer comes back only through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            }, REQUEST_LOCATION);
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        // Only the first result, the fine-location one, decides; an empty array from a cancelled
        // request counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        } else {
            activity.toast("没有定位权限");
        }
    }

    private void start() {
        final AMapLocationClient client = new AMapLocationClient(activity.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                Log.i("Gaode", Utils.getLocationStr(location));
                // Stopped and destroyed before the error check, so each client serves one fix and
                // is released on both paths.
                client.stopLocation();
                client.onDestroy();
                // A non-zero error code means no usable fix; the library's message is shown and
                // the page hears nothing.
                if (location.getErrorCode() != 0) {
                    activity.toast(location.getErrorInfo());
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    json.put("longitude", location.getLongitude());
                    json.put("latitude", location.getLatitude());
                    json.put("province", location.getProvince());
                    json.put("city", location.getCity());
                    json.put("district", location.getDistrict());
                    json.put("address", location.getAddress());
                    activity.mJavaScript.javascript("onLocationResult", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        client.startLocation();
    }
}
