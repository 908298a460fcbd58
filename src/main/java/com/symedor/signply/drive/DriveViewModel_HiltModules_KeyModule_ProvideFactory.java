/*
 * Supplies the DriveViewModel key string through one shared, stateless factory instance.
 */
package com.symedor.signply.drive;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriveViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DriveViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DriveViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized on first access from create(), so the JVM creates INSTANCE
   * once, lazily, without explicit locking.
   */
  private static final class InstanceHolder {
    private static final DriveViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriveViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
