// A plain stand-in for Huawei analytics (not served).
package com.huawei.hms.analytics;

import android.content.Context;

public class HiAnalytics {
    public static HiAnalyticsInstance getInstance(Context context) { return new HiAnalyticsInstance(); }
}
