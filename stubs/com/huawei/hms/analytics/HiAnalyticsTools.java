// A plain stand-in for Huawei analytics (not served).
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    public static void enableLog() {}
}
