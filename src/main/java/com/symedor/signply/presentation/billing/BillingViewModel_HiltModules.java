/*
 * Registers BillingViewModel under its fully qualified class name in two Dagger modules. KeyModule
 * adds that name to a set of strings, and BindsModule maps the same name to the view model as a
 * ViewModel.
 */
package com.symedor.signply.presentation.billing;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class BillingViewModel_HiltModules {
  private BillingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must equal the StringKey in BindsModule, because both use it to identify the
      // same view model.
      return "com.symedor.signply.presentation.billing.BillingViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.billing.BillingViewModel")
    public abstract ViewModel binds(BillingViewModel vm);
  }
}
