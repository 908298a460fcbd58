/*
 * Declares a static instance slot and a Firebase client field, with no methods.
 */
package com.symedor.signply.Analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsOld {

    private static AnalyticsOld analytics;

    private FirebaseAnalytics mFirebaseAnalytics;

}
