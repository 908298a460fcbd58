// A plain stand-in for Huawei Mobile Services' availability check (not served): HMS is not on this
// device.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() { return INSTANCE; }

    public int isHuaweiMobileServicesAvailable(Context context) { return ConnectionResult.SERVICE_MISSING; }
}
