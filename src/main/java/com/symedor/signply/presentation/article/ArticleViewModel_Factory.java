/*
 * Builds ArticleViewModel instances for Dagger. The factory keeps a Provider of ArticleRepository,
 * and each get() resolves a repository from it and passes the repository to newInstance, which
 * calls the constructor.
 */
package com.symedor.signply.presentation.article;

import com.symedor.signply.domain.repository.ArticleRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArticleViewModel_Factory implements Factory<ArticleViewModel> {
  private final Provider<ArticleRepository> repositoryProvider;

  public ArticleViewModel_Factory(Provider<ArticleRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ArticleViewModel get() {
    // The provider is queried on every call, so the repository's scope decides whether view models
    // share one repository.
    return newInstance(repositoryProvider.get());
  }

  public static ArticleViewModel_Factory create(Provider<ArticleRepository> repositoryProvider) {
    return new ArticleViewModel_Factory(repositoryProvider);
  }

  /**
   * Constructs directly from an already resolved repository, skipping the provider.
   */
  public static ArticleViewModel newInstance(ArticleRepository repository) {
    return new ArticleViewModel(repository);
  }
}
