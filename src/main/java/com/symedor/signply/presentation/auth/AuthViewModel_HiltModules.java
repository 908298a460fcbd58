/*
 * Contributes AuthViewModel to a map of ViewModel keyed by its fully qualified class name, and
 * puts the same name into a set of strings. Neither binding is qualified, so both go to the
 * unqualified map and set.
 */
package com.symedor.signply.presentation.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.auth.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the StringKey on binds exactly, or the set names a key the map does not hold.
      return "com.symedor.signply.presentation.auth.AuthViewModel";
    }
  }
}
