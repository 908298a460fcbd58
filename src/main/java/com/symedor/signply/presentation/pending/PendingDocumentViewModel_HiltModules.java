/*
 * Registers PendingDocumentViewModel with Hilt through two Dagger modules. BindsModule adds the
 * view model to a map of ViewModel bindings keyed by its fully qualified class name. KeyModule
 * adds that same name to a set of strings.
 */
package com.symedor.signply.presentation.pending;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PendingDocumentViewModel_HiltModules {
  private PendingDocumentViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key is the same string that KeyModule.provide contributes to the set.
     */
    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.pending.PendingDocumentViewModel")
    public abstract ViewModel binds(PendingDocumentViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.symedor.signply.presentation.pending.PendingDocumentViewModel";
    }
  }
}
