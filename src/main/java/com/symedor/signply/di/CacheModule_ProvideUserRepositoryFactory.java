/*
 * Assembles a UserRepository from a UserService, an AnalyticsService and MyPreferences, each
 * pulled from its own provider when get is called. The static provideUserRepository delegates to
 * CacheModule.INSTANCE and checks the result for null. Code that already holds the three
 * dependencies can call that method directly, without a factory instance.
 */
package com.symedor.signply.di;

import com.symedor.signply.analytic.AnalyticsService;
import com.symedor.signply.api.user.UserService;
import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.user.UserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvideUserRepositoryFactory implements Factory<UserRepository> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<AnalyticsService> analyticsServiceProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public CacheModule_ProvideUserRepositoryFactory(Provider<UserService> userServiceProvider,
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.userServiceProvider = userServiceProvider;
    this.analyticsServiceProvider = analyticsServiceProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public UserRepository get() {
    // Providers are resolved left to right: the user service, then analytics, then preferences.
    // This matches the parameter order of provideUserRepository.
    return provideUserRepository(userServiceProvider.get(), analyticsServiceProvider.get(), myPreferencesProvider.get());
  }

  public static CacheModule_ProvideUserRepositoryFactory create(
      Provider<UserService> userServiceProvider,
      Provider<AnalyticsService> analyticsServiceProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new CacheModule_ProvideUserRepositoryFactory(userServiceProvider, analyticsServiceProvider, myPreferencesProvider);
  }

  public static UserRepository provideUserRepository(UserService userService,
      AnalyticsService analyticsService, MyPreferences myPreferences) {
    // A null repository from the module throws NullPointerException here, so get never returns
    // null.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.provideUserRepository(userService, analyticsService, myPreferences));
  }
}
