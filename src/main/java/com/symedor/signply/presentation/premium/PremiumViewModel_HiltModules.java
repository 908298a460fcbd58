/*
 * Contributes PremiumViewModel to two Dagger multibindings keyed by its full class name. The
 * abstract binds module adds an entry to the ViewModel map, and the key module adds an entry to
 * the string set.
 */
package com.symedor.signply.presentation.premium;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PremiumViewModel_HiltModules {
  private PremiumViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.premium.PremiumViewModel")
    public abstract ViewModel binds(PremiumViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Must match the StringKey on binds exactly, so the set entry and the map entry use the same
      // key.
      return "com.symedor.signply.presentation.premium.PremiumViewModel";
    }
  }
}
