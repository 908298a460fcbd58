/*
 * Builds ValidationViewModel instances for Dagger, fetching a DocumentRepository from the held
 * provider on every get call and handing it to the constructor.
 */
package com.symedor.signply.presentation.validation;

import com.symedor.signply.domain.repository.DocumentRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ValidationViewModel_Factory implements Factory<ValidationViewModel> {
  private final Provider<DocumentRepository> repositoryProvider;

  public ValidationViewModel_Factory(Provider<DocumentRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ValidationViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ValidationViewModel_Factory create(
      Provider<DocumentRepository> repositoryProvider) {
    return new ValidationViewModel_Factory(repositoryProvider);
  }

  /**
   * Constructs the view model directly from an existing repository, bypassing the provider; get
   * also routes through here.
   */
  public static ValidationViewModel newInstance(DocumentRepository repository) {
    return new ValidationViewModel(repository);
  }
}
