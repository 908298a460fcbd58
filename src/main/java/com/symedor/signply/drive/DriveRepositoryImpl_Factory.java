/*
 * Builds DriveRepositoryImpl by calling its constructor directly with a context, database and
 * analytics service taken from providers, without going through RepositoryModule.
 */
package com.symedor.signply.drive;

import android.content.Context;

import com.symedor.signply.data.local.SignplyDatabase;
import com.symedor.signply.service.AnalyticsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DriveRepositoryImpl_Factory implements Factory<DriveRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SignplyDatabase> dbProvider;

  private final Provider<AnalyticsService> analyticsProvider;

  public DriveRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<SignplyDatabase> dbProvider, Provider<AnalyticsService> analyticsProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DriveRepositoryImpl get() {
    // Every call resolves the three providers and constructs a new DriveRepositoryImpl; this
    // factory keeps no instance.
    return newInstance(contextProvider.get(), dbProvider.get(), analyticsProvider.get());
  }

  /**
   * create only wraps the providers; nothing is resolved until get().
   */
  public static DriveRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<SignplyDatabase> dbProvider, Provider<AnalyticsService> analyticsProvider) {
    return new DriveRepositoryImpl_Factory(contextProvider, dbProvider, analyticsProvider);
  }

  public static DriveRepositoryImpl newInstance(Context context, SignplyDatabase db,
      AnalyticsService analytics) {
    // Unlike the module-based factories, no null check runs here, because a constructor cannot
    // return null.
    return new DriveRepositoryImpl(context, db, analytics);
  }
}
