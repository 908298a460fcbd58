/*
 * Builds a BillingViewModel around a BillingRepository taken from the stored provider. get()
 * fetches the repository and passes it to the static newInstance, which calls the constructor.
 */
package com.symedor.signply.presentation.billing;

import com.symedor.signply.repository.billing.BillingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingViewModel_Factory implements Factory<BillingViewModel> {
  private final Provider<BillingRepository> billingRepositoryProvider;

  public BillingViewModel_Factory(Provider<BillingRepository> billingRepositoryProvider) {
    this.billingRepositoryProvider = billingRepositoryProvider;
  }

  @Override
  public BillingViewModel get() {
    // Every call creates a new view model and makes a new provider lookup; nothing is cached here.
    return newInstance(billingRepositoryProvider.get());
  }

  public static BillingViewModel_Factory create(
      Provider<BillingRepository> billingRepositoryProvider) {
    return new BillingViewModel_Factory(billingRepositoryProvider);
  }

  public static BillingViewModel newInstance(BillingRepository billingRepository) {
    // Can be called directly with an existing repository, bypassing the provider.
    return new BillingViewModel(billingRepository);
  }
}
