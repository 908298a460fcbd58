/*
 * Builds GeneralViewModel instances for Dagger from a UserRepository provider and a
 * DocumentRepository provider. Each get() resolves both and passes them to newInstance, which
 * calls the constructor.
 */
package com.symedor.signply.presentation.general;

import com.symedor.signply.domain.repository.DocumentRepository;
import com.symedor.signply.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GeneralViewModel_Factory implements Factory<GeneralViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<DocumentRepository> documentRepositoryProvider;

  /**
   * The user repository comes first here, the reverse of DocumentViewModel_Factory, so the
   * parameter order follows GeneralViewModel's own constructor.
   */
  public GeneralViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.documentRepositoryProvider = documentRepositoryProvider;
  }

  @Override
  public GeneralViewModel get() {
    // Both providers are queried on every call, so the sharing of repositories depends on their
    // bindings' scope.
    return newInstance(userRepositoryProvider.get(), documentRepositoryProvider.get());
  }

  public static GeneralViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<DocumentRepository> documentRepositoryProvider) {
    return new GeneralViewModel_Factory(userRepositoryProvider, documentRepositoryProvider);
  }

  /**
   * Builds directly from resolved repositories, with the user repository first and the document
   * repository second.
   */
  public static GeneralViewModel newInstance(UserRepository userRepository,
      DocumentRepository documentRepository) {
    return new GeneralViewModel(userRepository, documentRepository);
  }
}
