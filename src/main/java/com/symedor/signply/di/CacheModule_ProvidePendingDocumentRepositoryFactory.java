/*
 * Builds a PendingDocumentRepository for the dependency graph by taking one instance from each of
 * six providers and passing them to CacheModule.INSTANCE.providePendingDocumentRepository. A
 * caller gets the factory through create and then calls get whenever a repository is needed. get
 * resolves the providers and routes them through the static provide method, which rejects a null
 * result. Nothing is cached in this class. Whether repeated get calls share one repository
 * therefore depends on the providers and the module method, not on this factory.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.analytic.AnalyticsService;
import com.symedor.signply.api.pending.PendingDocumentApiHelper;
import com.symedor.signply.db.PendingDocumentDao;
import com.symedor.signply.db.PendingDocumentMapper;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.pending.PendingDocumentRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidePendingDocumentRepositoryFactory
    implements Factory<PendingDocumentRepository> {
  /**
   * Each provider stays unresolved until get runs, so creating the factory does not build the API
   * helper, DAO, mapper, analytics service, preferences or context.
   */
  private final Provider<PendingDocumentApiHelper> pendingDocumentApiHelperProvider;

  private final Provider<PendingDocumentDao> pendingDocumentDaoProvider;

  private final Provider<PendingDocumentMapper> pendingDocumentMapperProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<Context> contextProvider;

  public CacheModule_ProvidePendingDocumentRepositoryFactory(
      Provider<PendingDocumentApiHelper> pendingDocumentApiHelperProvider,
      Provider<PendingDocumentDao> pendingDocumentDaoProvider,
      Provider<PendingDocumentMapper> pendingDocumentMapperProvider,
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<Context> contextProvider) {
    this.pendingDocumentApiHelperProvider = pendingDocumentApiHelperProvider;
    this.pendingDocumentDaoProvider = pendingDocumentDaoProvider;
    this.pendingDocumentMapperProvider = pendingDocumentMapperProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PendingDocumentRepository get() {
    // Java evaluates these six get calls left to right, so the API helper is resolved first and
    // the context last. If any provider throws, the rest are not resolved and the module method is
    // never called.
    return providePendingDocumentRepository(pendingDocumentApiHelperProvider.get(), pendingDocumentDaoProvider.get(), pendingDocumentMapperProvider.get(), analyticsServiceProvider.get(), myPreferencesProvider.get(), contextProvider.get());
  }

  public static CacheModule_ProvidePendingDocumentRepositoryFactory create(
      Provider<PendingDocumentApiHelper> pendingDocumentApiHelperProvider,
      Provider<PendingDocumentDao> pendingDocumentDaoProvider,
      Provider<PendingDocumentMapper> pendingDocumentMapperProvider,
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidePendingDocumentRepositoryFactory(pendingDocumentApiHelperProvider, pendingDocumentDaoProvider, pendingDocumentMapperProvider, analyticsServiceProvider, myPreferencesProvider, contextProvider);
  }

  public static PendingDocumentRepository providePendingDocumentRepository(
      PendingDocumentApiHelper pendingDocumentApiHelper,
      PendingDocumentDao pendingDocumentDao,
      PendingDocumentMapper pendingDocumentMapper,
      AnalyticsService analyticsService,
      MyPreferences myPreferences,
      Context context) {
    // checkNotNullFromProvides throws NullPointerException when the module method returns null, so
    // a repository handed out here is never null.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePendingDocumentRepository(pendingDocumentApiHelper, pendingDocumentDao, pendingDocumentMapper, analyticsService, myPreferences, context));
  }
}
