/*
 * Fills the myPreferences field of a LocalDocumentFragment. injectMembers gets a MyPreferences
 * from the stored Provider and hands it to the static injectMyPreferences, which assigns it.
 */
package com.symedor.signply.presentation.local;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocalDocumentFragment_MembersInjector implements MembersInjector<LocalDocumentFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public LocalDocumentFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<LocalDocumentFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new LocalDocumentFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(LocalDocumentFragment instance) {
    // The provider is queried on every injection, so whether instances are shared depends on its
    // scope.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(LocalDocumentFragment instance,
      MyPreferences myPreferences) {
    // Direct field assignment, so the field must not be private.
    instance.myPreferences = myPreferences;
  }
}
