/*
 * Injects a MyPreferences into the myPreferences field of a MainActivity. injectMembers obtains
 * the value from the stored Provider and passes it to the static injectMyPreferences, which
 * assigns it.
 */
package com.symedor.signply.presentation.main;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public MainActivity_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<MainActivity> create(Provider<MyPreferences> myPreferencesProvider) {
    return new MainActivity_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A new provider call is made for each injection.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(MainActivity instance, MyPreferences myPreferences) {
    // The field is written directly, so it must stay accessible from this package.
    instance.myPreferences = myPreferences;
  }
}
