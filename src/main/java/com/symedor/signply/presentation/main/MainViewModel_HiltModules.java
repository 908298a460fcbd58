/*
 * Contributes MainViewModel to an unqualified map of ViewModel keyed by its fully qualified class
 * name, and adds the same name to an unqualified set of strings. The two strings must match for
 * the entries to correspond.
 */
package com.symedor.signply.presentation.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.main.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must equal the StringKey on binds character for character.
      return "com.symedor.signply.presentation.main.MainViewModel";
    }
  }
}
