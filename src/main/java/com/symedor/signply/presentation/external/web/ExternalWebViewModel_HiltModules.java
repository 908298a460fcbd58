/*
 * Registers ExternalWebViewModel with Hilt's view model lookup, using its fully qualified class
 * name as the key. KeyModule adds the name to a set of strings, and BindsModule maps the same name
 * to the view model as a ViewModel.
 */
package com.symedor.signply.presentation.external.web;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ExternalWebViewModel_HiltModules {
  private ExternalWebViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must match the StringKey in BindsModule exactly, or the key set and the
      // binding map will not line up.
      return "com.symedor.signply.presentation.external.web.ExternalWebViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.external.web.ExternalWebViewModel")
    public abstract ViewModel binds(ExternalWebViewModel vm);
  }
}
