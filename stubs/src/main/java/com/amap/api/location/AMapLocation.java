// Stand-in for AMap location (needs a device location service): one location result; error code 0 means located.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 6;

    private final int errorCode;
    private final String city;
    private final String district;

    AMapLocation(int errorCode, String city, String district) {
        // Latitude and longitude stay at the Location defaults, unlike AMap, which fills them in.
        super("lbs");
        this.errorCode = errorCode;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
