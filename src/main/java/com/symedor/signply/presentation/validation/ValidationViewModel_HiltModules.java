/*
 * Registers ValidationViewModel in Dagger under its fully qualified class name. It binds the view
 * model into a string-keyed ViewModel map and adds the same name to a string set, so both
 * collections carry a matching key.
 */
package com.symedor.signply.presentation.validation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ValidationViewModel_HiltModules {
  private ValidationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.validation.ValidationViewModel")
    public abstract ViewModel binds(ValidationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Has to stay identical to the StringKey on binds, or the set entry and the map entry would
      // name different keys.
      return "com.symedor.signply.presentation.validation.ValidationViewModel";
    }
  }
}
