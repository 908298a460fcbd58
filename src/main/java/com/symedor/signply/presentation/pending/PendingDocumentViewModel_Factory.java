/*
 * Builds PendingDocumentViewModel instances on demand. get() pulls a repository from the held
 * provider and passes it to newInstance, which calls the constructor. create only wraps a provider
 * in a new factory and fetches nothing.
 */
package com.symedor.signply.presentation.pending;

import com.symedor.signply.repository.pending.PendingDocumentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PendingDocumentViewModel_Factory implements Factory<PendingDocumentViewModel> {
  private final Provider<PendingDocumentRepository> pendingDocumentRepositoryProvider;

  public PendingDocumentViewModel_Factory(
      Provider<PendingDocumentRepository> pendingDocumentRepositoryProvider) {
    this.pendingDocumentRepositoryProvider = pendingDocumentRepositoryProvider;
  }

  @Override
  public PendingDocumentViewModel get() {
    // Each get() constructs a new view model and asks the provider for a repository again.
    return newInstance(pendingDocumentRepositoryProvider.get());
  }

  public static PendingDocumentViewModel_Factory create(
      Provider<PendingDocumentRepository> pendingDocumentRepositoryProvider) {
    return new PendingDocumentViewModel_Factory(pendingDocumentRepositoryProvider);
  }

  /**
   * Lets callers that already hold a repository build the view model without going through a
   * provider.
   */
  public static PendingDocumentViewModel newInstance(
      PendingDocumentRepository pendingDocumentRepository) {
    return new PendingDocumentViewModel(pendingDocumentRepository);
  }
}
