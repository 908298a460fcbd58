/*
 * Produces a SettingsRepository whose only input is the AnalyticsService. get fetches the service
 * from its provider and forwards it to CacheModule.INSTANCE.provideSettingsRepository.
 */
package com.symedor.signply.di;

import com.symedor.signply.analytic.AnalyticsService;
import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvideSettingsRepositoryFactory implements Factory<SettingsRepository> {
  private final Provider<AnalyticsService> analyticsServiceProvider;

  public CacheModule_ProvideSettingsRepositoryFactory(
      Provider<AnalyticsService> analyticsServiceProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public SettingsRepository get() {
    return provideSettingsRepository(analyticsServiceProvider.get());
  }

  public static CacheModule_ProvideSettingsRepositoryFactory create(
      Provider<AnalyticsService> analyticsServiceProvider) {
    // create only wraps the given provider, so no AnalyticsService is requested until get runs.
    return new CacheModule_ProvideSettingsRepositoryFactory(analyticsServiceProvider);
  }

  public static SettingsRepository provideSettingsRepository(
      AnalyticsService analyticsService) {
    // Dagger's precondition check turns a null from the module method into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideSettingsRepository(analyticsService));
  }
}
