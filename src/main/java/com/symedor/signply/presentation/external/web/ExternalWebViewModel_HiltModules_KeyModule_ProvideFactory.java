/*
 * Supplies the ExternalWebViewModel key string as a Dagger Factory. get() and provide() both
 * return KeyModule.provide() after a non-null check, and create() hands out one shared instance.
 */
package com.symedor.signply.presentation.external.web;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExternalWebViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ExternalWebViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ExternalWebViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class builds the shared instance on the first call to create(). Class
   * initialization makes that first build thread-safe.
   */
  private static final class InstanceHolder {
    private static final ExternalWebViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ExternalWebViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
