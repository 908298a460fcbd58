/*
 * Supplies DriveRepository: get() resolves the context, database and analytics providers and hands
 * the values to the module's providesDriveRepository through the static method, which direct
 * callers can also use. No result is stored, so each get() asks the module again.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.data.local.SignplyDatabase;
import com.symedor.signply.drive.DriveRepository;
import com.symedor.signply.service.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvidesDriveRepositoryFactory implements Factory<DriveRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SignplyDatabase> dbProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  public RepositoryModule_ProvidesDriveRepositoryFactory(Provider<Context> contextProvider,
      Provider<SignplyDatabase> dbProvider, Provider<AnalyticsService> analyticsServiceProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public DriveRepository get() {
    // Providers are resolved on every call, in the order context, database, analytics, before the
    // module is invoked.
    return providesDriveRepository(contextProvider.get(), dbProvider.get(), analyticsServiceProvider.get());
  }

  public static RepositoryModule_ProvidesDriveRepositoryFactory create(
      Provider<Context> contextProvider, Provider<SignplyDatabase> dbProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    return new RepositoryModule_ProvidesDriveRepositoryFactory(contextProvider, dbProvider, analyticsServiceProvider);
  }

  public static DriveRepository providesDriveRepository(Context context, SignplyDatabase db,
      AnalyticsService analyticsService) {
    // A null result from the module becomes a NullPointerException here rather than reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providesDriveRepository(context, db, analyticsService));
  }
}
