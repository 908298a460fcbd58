/*
 * Supplies UserRepository by collecting six dependencies, including both SignplyApi and
 * SignplyLegacyApi, and passing them to the module's providesUserRepository. get() resolves the
 * providers and delegates to the static method, which adds a non-null check. The factory itself
 * holds only providers and builds nothing until asked.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.data.local.SignplyDatabase;
import com.symedor.signply.data.remote.SignplyApi;
import com.symedor.signply.data.remote.SignplyLegacyApi;
import com.symedor.signply.domain.repository.Preferences;
import com.symedor.signply.domain.repository.UserRepository;
import com.symedor.signply.service.AnalyticsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvidesUserRepositoryFactory implements Factory<UserRepository> {
  /**
   * Providers are stored as given and resolved lazily, so constructing this factory has no side
   * effects on the dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SignplyApi> signplyApiProvider;

  private final Provider<SignplyLegacyApi> signplyLegacyApiProvider;

  private final Provider<SignplyDatabase> dbProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  /**
   * The parameter order here, in create and in the static method differs from the document
   * repository factory: the database comes after the two API types, so edits must follow this
   * class's own order.
   */
  public RepositoryModule_ProvidesUserRepositoryFactory(Provider<Context> contextProvider,
      Provider<SignplyApi> signplyApiProvider, Provider<SignplyLegacyApi> signplyLegacyApiProvider,
      Provider<SignplyDatabase> dbProvider, Provider<Preferences> preferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    this.contextProvider = contextProvider;
    this.signplyApiProvider = signplyApiProvider;
    this.signplyLegacyApiProvider = signplyLegacyApiProvider;
    this.dbProvider = dbProvider;
    this.preferencesProvider = preferencesProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
  }

  @Override
  public UserRepository get() {
    // All six providers are queried on each call; the result is whatever the module returns,
    // checked for null before it is handed back.
    return providesUserRepository(contextProvider.get(), signplyApiProvider.get(), signplyLegacyApiProvider.get(), dbProvider.get(), preferencesProvider.get(), analyticsServiceProvider.get());
  }

  public static RepositoryModule_ProvidesUserRepositoryFactory create(
      Provider<Context> contextProvider, Provider<SignplyApi> signplyApiProvider,
      Provider<SignplyLegacyApi> signplyLegacyApiProvider, Provider<SignplyDatabase> dbProvider,
      Provider<Preferences> preferencesProvider,
      Provider<AnalyticsService> analyticsServiceProvider) {
    return new RepositoryModule_ProvidesUserRepositoryFactory(contextProvider, signplyApiProvider, signplyLegacyApiProvider, dbProvider, preferencesProvider, analyticsServiceProvider);
  }

  public static UserRepository providesUserRepository(Context context, SignplyApi signplyApi,
      SignplyLegacyApi signplyLegacyApi, SignplyDatabase db, Preferences preferences,
      AnalyticsService analyticsService) {
    // A null module result raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providesUserRepository(context, signplyApi, signplyLegacyApi, db, preferences, analyticsService));
  }
}
