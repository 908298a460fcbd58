/*
 * Supplies a BillingRepository from NetworkModule by combining a Context, a
 * SIGNplyFilePrivateService, MyPreferences and an AnalyticsService. Each dependency sits behind
 * its own Provider. get() resolves all four when it is called and passes them, in a fixed order,
 * to the static providesBillingRepository. That method delegates to the module and rejects a null
 * result.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.analytic.AnalyticsService;
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.billing.BillingRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidesBillingRepositoryFactory implements Factory<BillingRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<SIGNplyFilePrivateService> filePrivateServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  public NetworkModule_ProvidesBillingRepositoryFactory(Provider<Context> contextProvider,
      Provider<SIGNplyFilePrivateService> filePrivateServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    this.contextProvider = contextProvider;
    this.filePrivateServiceProvider = filePrivateServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public BillingRepository get() {
    // The argument order must match providesBillingRepository's parameter list. Java evaluates the
    // four get() calls left to right, so a provider that throws stops the later ones from being
    // asked.
    return providesBillingRepository(contextProvider.get(), filePrivateServiceProvider.get(), myPreferencesProvider.get(), analyticsServiceProvider.get());
  }

  public static NetworkModule_ProvidesBillingRepositoryFactory create(
      Provider<Context> contextProvider, Provider<SIGNplyFilePrivateService> filePrivateServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    // Takes the same four providers in the same order as the constructor.
    return new NetworkModule_ProvidesBillingRepositoryFactory(contextProvider, filePrivateServiceProvider, myPreferencesProvider, analyticsServiceProvider);
  }

  public static BillingRepository providesBillingRepository(Context context,
      SIGNplyFilePrivateService filePrivateService, MyPreferences myPreferences,
      AnalyticsService analyticsService) {
    // Throws a NullPointerException if the module returns null, so get() never hands a null
    // repository to its callers.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providesBillingRepository(context, filePrivateService, myPreferences, analyticsService));
  }
}
