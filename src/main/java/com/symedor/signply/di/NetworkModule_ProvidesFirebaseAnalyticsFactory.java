/*
 * Supplies the AnalyticsService returned by NetworkModule.providesFirebaseAnalytics. Because it
 * needs no dependencies, one shared factory instance serves all callers.
 */
package com.symedor.signply.di;

import com.symedor.signply.analytic.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvidesFirebaseAnalyticsFactory implements Factory<AnalyticsService> {
  @Override
  public AnalyticsService get() {
    return providesFirebaseAnalytics();
  }

  public static NetworkModule_ProvidesFirebaseAnalyticsFactory create() {
    // The holder class is loaded only on the first call to create(), so the single instance is
    // built lazily, and JVM class initialisation makes that thread-safe.
    return InstanceHolder.INSTANCE;
  }

  public static AnalyticsService providesFirebaseAnalytics() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providesFirebaseAnalytics());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvidesFirebaseAnalyticsFactory INSTANCE = new NetworkModule_ProvidesFirebaseAnalyticsFactory();
  }
}
