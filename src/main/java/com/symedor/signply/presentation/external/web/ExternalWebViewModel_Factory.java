/*
 * Builds ExternalWebViewModel instances for Dagger. get() takes an ExternalWebRepository from the
 * stored provider and passes it to newInstance, which calls the view model's constructor.
 */
package com.symedor.signply.presentation.external.web;

import com.symedor.signply.repository.external.ExternalWebRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExternalWebViewModel_Factory implements Factory<ExternalWebViewModel> {
  private final Provider<ExternalWebRepository> externalWebRepositoryProvider;

  public ExternalWebViewModel_Factory(
      Provider<ExternalWebRepository> externalWebRepositoryProvider) {
    this.externalWebRepositoryProvider = externalWebRepositoryProvider;
  }

  @Override
  public ExternalWebViewModel get() {
    // Each call builds a new view model. Nothing is cached here, so any reuse must come from the
    // caller, such as a ViewModelStore.
    return newInstance(externalWebRepositoryProvider.get());
  }

  public static ExternalWebViewModel_Factory create(
      Provider<ExternalWebRepository> externalWebRepositoryProvider) {
    return new ExternalWebViewModel_Factory(externalWebRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository without going through a provider, for example
   * in a test.
   */
  public static ExternalWebViewModel newInstance(ExternalWebRepository externalWebRepository) {
    return new ExternalWebViewModel(externalWebRepository);
  }
}
