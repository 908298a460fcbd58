/*
 * Registers AccountViewModel under its fully qualified class name in two places. BindsModule puts
 * the bound instance into a map of ViewModel keyed by that string, and KeyModule adds the same
 * string to a key set. Both are qualified with HiltViewModelMap, so they feed Hilt's ViewModel map
 * and key set rather than unqualified ones.
 */
package com.symedor.signply.presentation.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of nested modules from being instantiated.
   */
  private AccountViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.symedor.signply.presentation.account.AccountViewModel")
    public abstract ViewModel binds(AccountViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // This must match the StringKey on binds character for character, or the key set names an
      // entry the map lacks.
      return "com.symedor.signply.presentation.account.AccountViewModel";
    }
  }
}
