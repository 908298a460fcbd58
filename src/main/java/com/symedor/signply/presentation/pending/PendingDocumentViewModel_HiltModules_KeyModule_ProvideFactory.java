/*
 * Supplies KeyModule's class-name string as a Dagger factory. create returns one shared instance,
 * held in a nested holder class. get and provide both forward to KeyModule.provide with a null
 * check.
 */
package com.symedor.signply.presentation.pending;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PendingDocumentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PendingDocumentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method ever returns null instead of passing the null on.
    return Preconditions.checkNotNullFromProvides(PendingDocumentViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes this holder only on first access from create, which gives a lazy singleton
   * without explicit locking.
   */
  private static final class InstanceHolder {
    private static final PendingDocumentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PendingDocumentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
