/*
 * Dagger factory for KeyModule's class-name string. create hands back one lazily built shared
 * instance. get and provide both return KeyModule.provide after a null check.
 */
package com.symedor.signply.presentation.psc;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PSCViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PSCViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PSCViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * This holder's static initializer runs once, on the first access from create.
   */
  private static final class InstanceHolder {
    private static final PSCViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PSCViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
