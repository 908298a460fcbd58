/*
 * Lists LocalDocumentViewModel in Hilt's view model registry under its fully qualified class name.
 * KeyModule adds that name to a string set, and BindsModule binds the view model into a map under
 * the same key.
 */
package com.symedor.signply.presentation.local;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LocalDocumentViewModel_HiltModules {
  private LocalDocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must equal the StringKey on binds below, or the lookup by key will fail.
      return "com.symedor.signply.presentation.local.LocalDocumentViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.local.LocalDocumentViewModel")
    public abstract ViewModel binds(LocalDocumentViewModel vm);
  }
}
