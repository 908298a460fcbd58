/*
 * Contributes ArticleViewModel to a map of ViewModel keyed by its fully qualified class name, and
 * adds that same name to a set of strings. Unlike a HiltViewModelMap-qualified module, neither
 * binding carries a qualifier, so they land in the unqualified map and set.
 */
package com.symedor.signply.presentation.article;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ArticleViewModel_HiltModules {
  private ArticleViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.article.ArticleViewModel")
    public abstract ViewModel binds(ArticleViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must equal the StringKey on binds exactly so that the set entry and the map key line up.
      return "com.symedor.signply.presentation.article.ArticleViewModel";
    }
  }
}
