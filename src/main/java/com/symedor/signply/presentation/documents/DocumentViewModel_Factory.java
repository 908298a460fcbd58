/*
 * Builds DocumentViewModel instances for Dagger from three providers: a document repository, a
 * user repository and a connectivity observer. Each get() resolves all three and passes them to
 * newInstance, which calls the constructor. The static create and the public constructor both just
 * store the providers, so nothing is resolved until get runs.
 */
package com.symedor.signply.presentation.documents;

import com.symedor.signply.domain.ConnectivityObserver;
import com.symedor.signply.domain.repository.DocumentRepository;
import com.symedor.signply.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DocumentViewModel_Factory implements Factory<DocumentViewModel> {
  /**
   * Supplies the DocumentRepository, the first constructor argument.
   */
  private final Provider<DocumentRepository> repositoryProvider;

  /**
   * Supplies the UserRepository, the second argument.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Supplies the ConnectivityObserver, the third argument.
   */
  private final Provider<ConnectivityObserver> connectivityObserverProvider;

  public DocumentViewModel_Factory(Provider<DocumentRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    this.repositoryProvider = repositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.connectivityObserverProvider = connectivityObserverProvider;
  }

  @Override
  public DocumentViewModel get() {
    // The providers are queried afresh on each call, in constructor order: document repository,
    // then user repository, then connectivity observer. Swapping two same-typed arguments here
    // would not compile, but reordering distinct types must be mirrored in newInstance.
    return newInstance(repositoryProvider.get(), userRepositoryProvider.get(), connectivityObserverProvider.get());
  }

  public static DocumentViewModel_Factory create(
      Provider<DocumentRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    return new DocumentViewModel_Factory(repositoryProvider, userRepositoryProvider, connectivityObserverProvider);
  }

  /**
   * Takes already resolved dependencies, so callers can build a view model without providers; the
   * argument order must match the DocumentViewModel constructor.
   */
  public static DocumentViewModel newInstance(DocumentRepository repository,
      UserRepository userRepository, ConnectivityObserver connectivityObserver) {
    return new DocumentViewModel(repository, userRepository, connectivityObserver);
  }
}
