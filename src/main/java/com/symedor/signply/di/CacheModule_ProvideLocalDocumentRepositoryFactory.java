/*
 * Dagger factory that builds a LocalDocumentRepository from an AnalyticsService, a
 * SIGNplyFilePrivateService, MyPreferences and a Context. get() pulls a fresh value from each
 * provider and delegates to the static provideLocalDocumentRepository. That method calls
 * CacheModule.INSTANCE and rejects a null result. The four providers are fixed at construction and
 * only read afterwards.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.analytic.AnalyticsService;
import com.symedor.signply.api.file_private.SIGNplyFilePrivateService;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.local.LocalDocumentRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvideLocalDocumentRepositoryFactory implements Factory<LocalDocumentRepository> {
  /**
   * Each dependency stays behind its Provider until get() asks for it, so building the factory
   * resolves nothing.
   */
  private final Provider<AnalyticsService> analyticsServiceProvider;

  private final Provider<SIGNplyFilePrivateService> sIGNplyFilePrivateServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvideLocalDocumentRepositoryFactory(
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<SIGNplyFilePrivateService> sIGNplyFilePrivateServiceProvider,
      Provider<MyPreferences> myPreferencesProvider, Provider<Context> contextProvider) {
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.sIGNplyFilePrivateServiceProvider = sIGNplyFilePrivateServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocalDocumentRepository get() {
    // Every call resolves all four providers again before delegating, so repeated calls may
    // produce separate repositories unless the module or the component scope shares them.
    return provideLocalDocumentRepository(analyticsServiceProvider.get(), sIGNplyFilePrivateServiceProvider.get(), myPreferencesProvider.get(), contextProvider.get());
  }

  public static CacheModule_ProvideLocalDocumentRepositoryFactory create(
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<SIGNplyFilePrivateService> sIGNplyFilePrivateServiceProvider,
      Provider<MyPreferences> myPreferencesProvider, Provider<Context> contextProvider) {
    return new CacheModule_ProvideLocalDocumentRepositoryFactory(analyticsServiceProvider, sIGNplyFilePrivateServiceProvider, myPreferencesProvider, contextProvider);
  }

  public static LocalDocumentRepository provideLocalDocumentRepository(
      AnalyticsService analyticsService, SIGNplyFilePrivateService sIGNplyFilePrivateService,
      MyPreferences myPreferences, Context context) {
    // A null result from the module method makes checkNotNullFromProvides throw rather than return
    // null.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideLocalDocumentRepository(analyticsService, sIGNplyFilePrivateService, myPreferences, context));
  }
}
