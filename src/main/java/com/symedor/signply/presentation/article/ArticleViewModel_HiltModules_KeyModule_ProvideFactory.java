/*
 * Exposes KeyModule.provide as a Factory of String. Both get and the static provide return the
 * ArticleViewModel key after a non-null check, and create always returns one shared instance.
 */
package com.symedor.signply.presentation.article;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ArticleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ArticleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null instead of passing null
    // on.
    return Preconditions.checkNotNullFromProvides(ArticleViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized only when create first reads INSTANCE, and the JVM guarantees
   * that happens once, thread-safely.
   */
  private static final class InstanceHolder {
    private static final ArticleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArticleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
