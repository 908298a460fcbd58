/*
 * Dagger factory that builds an ExternalWebRepository. It takes one instance from each of five
 * providers and passes them to CacheModule.provideExternalWebRepository. Each get() resolves the
 * providers again at call time, and the providers' own scoping decides whether the instances are
 * new or shared. The static provide method can also be called directly with ready objects. A null
 * returned by the module method makes checkNotNullFromProvides throw instead of reaching the
 * consumer.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.api.external_web.ExternalWebDocumentService;
import com.symedor.signply.db.web.PendingWebDocumentDao;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.external.ExternalWebRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvideExternalWebRepositoryFactory implements Factory<ExternalWebRepository> {
  /**
   * Providers are held instead of instances, so no dependency is resolved until get() runs.
   */
  private final Provider<ExternalWebDocumentService> externalWebDocumentServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<PendingWebDocumentDao> pendingWebDocumentDaoProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvideExternalWebRepositoryFactory(
      Provider<ExternalWebDocumentService> externalWebDocumentServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<PendingWebDocumentDao> pendingWebDocumentDaoProvider, Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    this.externalWebDocumentServiceProvider = externalWebDocumentServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.pendingWebDocumentDaoProvider = pendingWebDocumentDaoProvider;
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExternalWebRepository get() {
    // The provider values are passed in the exact parameter order of the module method: service,
    // preferences, DAO, Gson, context.
    return provideExternalWebRepository(externalWebDocumentServiceProvider.get(), myPreferencesProvider.get(), pendingWebDocumentDaoProvider.get(), gsonProvider.get(), contextProvider.get());
  }

  public static CacheModule_ProvideExternalWebRepositoryFactory create(
      Provider<ExternalWebDocumentService> externalWebDocumentServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<PendingWebDocumentDao> pendingWebDocumentDaoProvider, Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    // Static entry point that does the same as the constructor and keeps the same argument order.
    return new CacheModule_ProvideExternalWebRepositoryFactory(externalWebDocumentServiceProvider, myPreferencesProvider, pendingWebDocumentDaoProvider, gsonProvider, contextProvider);
  }

  public static ExternalWebRepository provideExternalWebRepository(
      ExternalWebDocumentService externalWebDocumentService, MyPreferences myPreferences,
      PendingWebDocumentDao pendingWebDocumentDao, Gson gson, Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so no null repository is
    // ever injected.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideExternalWebRepository(externalWebDocumentService, myPreferences, pendingWebDocumentDao, gson, context));
  }
}
