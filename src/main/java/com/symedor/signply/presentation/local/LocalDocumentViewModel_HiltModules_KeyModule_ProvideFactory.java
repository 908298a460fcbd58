/*
 * Exposes the LocalDocumentViewModel key string as a Dagger Factory. get() delegates to provide(),
 * which returns KeyModule.provide() after a non-null check, and create() returns one shared
 * instance.
 */
package com.symedor.signply.presentation.local;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocalDocumentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LocalDocumentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(LocalDocumentViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Builds the single instance lazily on first use of create(). The JVM's class initialization
   * makes this thread-safe.
   */
  private static final class InstanceHolder {
    private static final LocalDocumentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LocalDocumentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
