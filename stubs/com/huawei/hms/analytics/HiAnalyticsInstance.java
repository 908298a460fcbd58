// A plain stand-in for Huawei analytics (not served): events are recorded in memory.
package com.huawei.hms.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class HiAnalyticsInstance {

    public final List<String> events = new ArrayList<>();

    public void onEvent(String name, Bundle params) { events.add(name); }
}
