/*
 * Makes PSCViewModel instances. get() fetches a PSCRepository from the provider and passes it to
 * newInstance, which calls the constructor, so each call yields a new view model.
 */
package com.symedor.signply.presentation.psc;

import com.symedor.signply.repository.psc.PSCRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PSCViewModel_Factory implements Factory<PSCViewModel> {
  private final Provider<PSCRepository> pscRepositoryProvider;

  public PSCViewModel_Factory(Provider<PSCRepository> pscRepositoryProvider) {
    this.pscRepositoryProvider = pscRepositoryProvider;
  }

  @Override
  public PSCViewModel get() {
    return newInstance(pscRepositoryProvider.get());
  }

  /**
   * Only wraps the provider; nothing is fetched until get() runs.
   */
  public static PSCViewModel_Factory create(Provider<PSCRepository> pscRepositoryProvider) {
    return new PSCViewModel_Factory(pscRepositoryProvider);
  }

  public static PSCViewModel newInstance(PSCRepository pscRepository) {
    return new PSCViewModel(pscRepository);
  }
}
