/*
 * Wraps the validation key module as a Dagger factory of String. get calls provide, which calls
 * KeyModule.provide and passes the result through checkNotNullFromProvides, failing if it is null.
 */
package com.symedor.signply.presentation.validation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ValidationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ValidationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same instance from the holder.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ValidationViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ValidationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ValidationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
