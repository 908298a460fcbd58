/*
 * Builds PremiumViewModel instances for Dagger. The factory holds three providers, and on each get
 * call it pulls one Application, one UserRepository and one PremiumRepository from them, then
 * passes them to the constructor in that order.
 */
package com.symedor.signply.presentation.premium;

import android.app.Application;

import com.symedor.signply.domain.repository.PremiumRepository;
import com.symedor.signply.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PremiumViewModel_Factory implements Factory<PremiumViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PremiumRepository> premiumRepositoryProvider;

  public PremiumViewModel_Factory(Provider<Application> applicationProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PremiumRepository> premiumRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.premiumRepositoryProvider = premiumRepositoryProvider;
  }

  @Override
  public PremiumViewModel get() {
    // Each call asks every provider again, so whether instances are shared depends on how those
    // providers are scoped.
    return newInstance(applicationProvider.get(), userRepositoryProvider.get(), premiumRepositoryProvider.get());
  }

  public static PremiumViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<PremiumRepository> premiumRepositoryProvider) {
    return new PremiumViewModel_Factory(applicationProvider, userRepositoryProvider, premiumRepositoryProvider);
  }

  /**
   * This static path skips the providers, so a caller that already holds the three dependencies
   * can construct the view model directly.
   */
  public static PremiumViewModel newInstance(Application application, UserRepository userRepository,
      PremiumRepository premiumRepository) {
    return new PremiumViewModel(application, userRepository, premiumRepository);
  }
}
