/*
 * Contributes GeneralViewModel to an unqualified map of ViewModel keyed by its fully qualified
 * class name, and adds the same name to an unqualified set of strings, so the key on binds and the
 * string from provide must stay identical.
 */
package com.symedor.signply.presentation.general;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GeneralViewModel_HiltModules {
  private GeneralViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.general.GeneralViewModel")
    public abstract ViewModel binds(GeneralViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // If this string drifts from the StringKey above, the set and map no longer name the same
      // view model.
      return "com.symedor.signply.presentation.general.GeneralViewModel";
    }
  }
}
