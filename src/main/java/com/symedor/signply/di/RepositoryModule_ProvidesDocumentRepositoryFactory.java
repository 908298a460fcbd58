/*
 * Supplies DocumentRepository instances by pulling seven dependencies from their Providers and
 * passing them to RepositoryModule. The instance path get() resolves every provider and forwards
 * the values to the static providesDocumentRepository, which callers can also use directly with
 * ready values. The factory keeps only the providers and caches no result, so any reuse of the
 * repository depends on the module or on scoping outside this class.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.data.local.SignplyDatabase;
import com.symedor.signply.data.remote.GoogleDriveApi;
import com.symedor.signply.data.remote.IncreasedTimeoutSignplyApi;
import com.symedor.signply.data.remote.SignplyApi;
import com.symedor.signply.domain.repository.DocumentRepository;
import com.symedor.signply.domain.repository.Preferences;
import com.symedor.signply.service.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvidesDocumentRepositoryFactory implements Factory<DocumentRepository> {
  /**
   * Each provider is held unresolved; nothing is fetched until get() runs, so building the factory
   * never creates the database, APIs or analytics service.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SignplyDatabase> dbProvider;

  private final Provider<SignplyApi> signplyApiProvider;

  private final Provider<IncreasedTimeoutSignplyApi> increasedTimeoutSignplyApiProvider;

  private final Provider<GoogleDriveApi> googleDriveApiProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  public RepositoryModule_ProvidesDocumentRepositoryFactory(Provider<Context> contextProvider,
      Provider<SignplyDatabase> dbProvider, Provider<SignplyApi> signplyApiProvider,
      Provider<IncreasedTimeoutSignplyApi> increasedTimeoutSignplyApiProvider,
      Provider<GoogleDriveApi> googleDriveApiProvider, Provider<Preferences> preferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.signplyApiProvider = signplyApiProvider;
    this.increasedTimeoutSignplyApiProvider = increasedTimeoutSignplyApiProvider;
    this.googleDriveApiProvider = googleDriveApiProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public DocumentRepository get() {
    // Each call fetches all seven dependencies afresh, left to right in parameter order, then
    // builds a repository; a provider that throws stops the call before the module is reached.
    return providesDocumentRepository(contextProvider.get(), dbProvider.get(), signplyApiProvider.get(), increasedTimeoutSignplyApiProvider.get(), googleDriveApiProvider.get(), preferencesProvider.get(), analyticsServiceProvider.get());
  }

  /**
   * Arguments map one to one onto constructor parameters; every parameter type differs, so a
   * misordered call fails to compile rather than silently swapping dependencies.
   */
  public static RepositoryModule_ProvidesDocumentRepositoryFactory create(
      Provider<Context> contextProvider, Provider<SignplyDatabase> dbProvider,
      Provider<SignplyApi> signplyApiProvider,
      Provider<IncreasedTimeoutSignplyApi> increasedTimeoutSignplyApiProvider,
      Provider<GoogleDriveApi> googleDriveApiProvider, Provider<Preferences> preferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    return new RepositoryModule_ProvidesDocumentRepositoryFactory(contextProvider, dbProvider, signplyApiProvider, increasedTimeoutSignplyApiProvider, googleDriveApiProvider, preferencesProvider, analyticsServiceProvider);
  }

  public static DocumentRepository providesDocumentRepository(Context context, SignplyDatabase db,
      SignplyApi signplyApi, IncreasedTimeoutSignplyApi increasedTimeoutSignplyApi,
      GoogleDriveApi googleDriveApi, Preferences preferences, AnalyticsService analyticsService) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // of get() never receive a null repository.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providesDocumentRepository(context, db, signplyApi, increasedTimeoutSignplyApi, googleDriveApi, preferences, analyticsService));
  }
}
