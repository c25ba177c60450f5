// Stand-in for AMap's location SDK: AMapLocationClientOption (the client locates once in any case).
package com.amap.api.location;

public class AMapLocationClientOption {

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }
}
