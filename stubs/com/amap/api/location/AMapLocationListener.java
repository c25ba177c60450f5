// Stand-in for AMap's location SDK (a device and its maker's servers): AMapLocationListener.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
