/*
 * Dagger factory that builds a DocumentViewModel from three providers: the document repository,
 * the user repository and the connectivity observer. get() takes a value from every provider on
 * each call and passes them to newInstance. newInstance calls the constructor with the arguments
 * in that same order.
 */
package com.symedor.signply.presentation.home;

import com.symedor.signply.domain.ConnectivityObserver;
import com.symedor.signply.domain.repository.DocumentRepository;
import com.symedor.signply.domain.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DocumentViewModel_Factory implements Factory<DocumentViewModel> {
  private final Provider<DocumentRepository> repositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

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
    // Every provider is queried again on each call, so whether view models share dependencies is
    // decided by how those providers are scoped.
    return newInstance(repositoryProvider.get(), userRepositoryProvider.get(), connectivityObserverProvider.get());
  }

  public static DocumentViewModel_Factory create(
      Provider<DocumentRepository> repositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectivityObserver> connectivityObserverProvider) {
    return new DocumentViewModel_Factory(repositoryProvider, userRepositoryProvider, connectivityObserverProvider);
  }

  /**
   * Needs no factory instance, so callers that already hold the three dependencies can build the
   * view model directly.
   */
  public static DocumentViewModel newInstance(DocumentRepository repository,
      UserRepository userRepository, ConnectivityObserver connectivityObserver) {
    return new DocumentViewModel(repository, userRepository, connectivityObserver);
  }
}
