/*
 * Stand-in for AMap's location SDK (com.amap.api.location): the device's position. startLocation
 * reports fixes to the listener on the main thread; their latitude, longitude and city come from
 * the system properties "amap.latitude", "amap.longitude" and "amap.city" (defaults: Beijing,
 * 39.9087, 116.3975, "北京"). A value that is not a number gives a fix with error code 1.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String PROVIDER = "lbs";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation(PROVIDER);
        try {
            location.setLatitude(Double.parseDouble(System.getProperty("amap.latitude", "39.9087").trim()));
            location.setLongitude(Double.parseDouble(System.getProperty("amap.longitude", "116.3975").trim()));
            location.setCity(System.getProperty("amap.city", "北京"));
            location.setTime(System.currentTimeMillis());
            location.setErrorCode(0);
            location.setErrorInfo("success");
        } catch (NumberFormatException e) {
            location.setErrorCode(1);
            location.setErrorInfo("amap.latitude/amap.longitude is not a number: " + e.getMessage());
        }
        return location;
    }
}
