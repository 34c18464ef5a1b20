// Stand-in for AMap location (needs a device location service): startLocation answers on the main thread (once, or every 2 s unless onceLocation), failed unless a test set a city.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile String testCity;
    private static volatile String testDistrict;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            String city = testCity;
            // Locating fails unless setTestCity gave a city, whereas AMap reports the device's
            // real position.
            listener.onLocationChanged(city != null
                    ? new AMapLocation(AMapLocation.LOCATION_SUCCESS, city, testDistrict)
                    : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, null, null));
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, 2000);
            }
        }
    };

    /**
     * The context is ignored here; the AMap client uses it to reach its location service.
     */
    public AMapLocationClient(Context context) {
    }

    /** Test control: locating succeeds with this city (null: locating fails again). */
    public static void setTestCity(String city) {
        setTestCity(city, "");
    }

    public static void setTestCity(String city, String district) {
        testCity = city;
        testDistrict = district;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }
}
