/*
 * Supplies a MyPreferences by calling its constructor with a Context taken from the stored
 * provider.
 */
package com.symedor.signply.preference;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyPreferences_Factory implements Factory<MyPreferences> {
  private final Provider<Context> contextProvider;

  public MyPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MyPreferences get() {
    // Each get() builds a new MyPreferences and no instance is kept here, so any sharing has to
    // come from whatever wraps this factory.
    return newInstance(contextProvider.get());
  }

  public static MyPreferences_Factory create(Provider<Context> contextProvider) {
    return new MyPreferences_Factory(contextProvider);
  }

  public static MyPreferences newInstance(Context context) {
    return new MyPreferences(context);
  }
}
