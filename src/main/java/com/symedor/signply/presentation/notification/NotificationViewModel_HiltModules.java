/*
 * Registers NotificationViewModel with Dagger under its fully qualified class name. One module
 * binds it into a string-keyed map of ViewModel, and the other adds the same name to a set of
 * strings, so both collections carry a matching key.
 */
package com.symedor.signply.presentation.notification;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class NotificationViewModel_HiltModules {
  private NotificationViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.presentation.notification.NotificationViewModel")
    public abstract ViewModel binds(NotificationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.symedor.signply.presentation.notification.NotificationViewModel";
    }
  }
}
