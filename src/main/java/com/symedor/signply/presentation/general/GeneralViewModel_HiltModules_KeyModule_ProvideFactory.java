/*
 * Exposes KeyModule.provide as a Factory of String. Both get and the static provide return the
 * GeneralViewModel key after a non-null check, and create always returns one shared instance.
 */
package com.symedor.signply.presentation.general;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GeneralViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GeneralViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(GeneralViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is built lazily on the first call to create, once and thread-safely, through JVM
   * class initialization.
   */
  private static final class InstanceHolder {
    private static final GeneralViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GeneralViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
