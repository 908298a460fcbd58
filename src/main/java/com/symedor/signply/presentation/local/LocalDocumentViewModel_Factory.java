/*
 * Creates LocalDocumentViewModel instances for Dagger. get() takes a LocalDocumentRepository from
 * the stored provider and passes it to newInstance, which invokes the view model's constructor.
 */
package com.symedor.signply.presentation.local;

import com.symedor.signply.repository.local.LocalDocumentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalDocumentViewModel_Factory implements Factory<LocalDocumentViewModel> {
  private final Provider<LocalDocumentRepository> localDocumentRepositoryProvider;

  public LocalDocumentViewModel_Factory(
      Provider<LocalDocumentRepository> localDocumentRepositoryProvider) {
    this.localDocumentRepositoryProvider = localDocumentRepositoryProvider;
  }

  @Override
  public LocalDocumentViewModel get() {
    // A fresh view model is built on every call. The repository may or may not be shared,
    // depending on its provider's scope.
    return newInstance(localDocumentRepositoryProvider.get());
  }

  public static LocalDocumentViewModel_Factory create(
      Provider<LocalDocumentRepository> localDocumentRepositoryProvider) {
    return new LocalDocumentViewModel_Factory(localDocumentRepositoryProvider);
  }

  /**
   * Builds the view model from a repository the caller supplies, bypassing the provider.
   */
  public static LocalDocumentViewModel newInstance(
      LocalDocumentRepository localDocumentRepository) {
    return new LocalDocumentViewModel(localDocumentRepository);
  }
}
