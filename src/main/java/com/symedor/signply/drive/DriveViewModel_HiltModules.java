/*
 * Registers DriveViewModel with Hilt: BindsModule adds it to a ViewModel map under its fully
 * qualified class name, and KeyModule adds that same name to a set of keys.
 */
package com.symedor.signply.drive;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DriveViewModel_HiltModules {
  private DriveViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.symedor.signply.drive.DriveViewModel")
    public abstract ViewModel binds(DriveViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This string must stay identical to the StringKey above so the key set and the map entry
      // match.
      return "com.symedor.signply.drive.DriveViewModel";
    }
  }
}
