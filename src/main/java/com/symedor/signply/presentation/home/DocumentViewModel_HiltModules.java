/*
 * Two Dagger modules register DocumentViewModel with Hilt. BindsModule puts the instance into a
 * map of ViewModel keyed by the class's fully qualified name. KeyModule adds that same name string
 * to a set.
 */
package com.symedor.signply.presentation.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DocumentViewModel_HiltModules {
  private DocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.home.DocumentViewModel")
    public abstract ViewModel binds(DocumentViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.symedor.signply.presentation.home.DocumentViewModel";
    }
  }
}
