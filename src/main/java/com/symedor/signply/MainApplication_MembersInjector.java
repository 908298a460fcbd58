/*
 * Sets the MyPreferences field on an existing MainApplication. create or the constructor stores a
 * provider, and injectMembers asks that provider for an instance on each call and hands it to the
 * static setter.
 */
package com.symedor.signply;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public MainApplication_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<MainApplication> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new MainApplication_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(MainApplication instance) {
    // Calls get() on every injection, so whether the same MyPreferences comes back depends on the
    // provider passed in.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(MainApplication instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
