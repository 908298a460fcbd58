/*
 * Registers PSCViewModel with Hilt. BindsModule puts it into a ViewModel map under its fully
 * qualified class name, and KeyModule adds that same name to a set of strings.
 */
package com.symedor.signply.presentation.psc;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Only holds the nested modules; the private constructor prevents instances.
 */
public final class PSCViewModel_HiltModules {
  private PSCViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The string key is identical to the value that KeyModule.provide returns.
     */
    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.psc.PSCViewModel")
    public abstract ViewModel binds(PSCViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.symedor.signply.presentation.psc.PSCViewModel";
    }
  }
}
