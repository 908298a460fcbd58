/*
 * Sets PSCFragment's myPreferences field. injectMembers takes one value from the held provider on
 * each call and passes it to the static injectMyPreferences, which assigns it straight to the
 * field.
 */
package com.symedor.signply.presentation.psc;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PSCFragment_MembersInjector implements MembersInjector<PSCFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public PSCFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<PSCFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new PSCFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(PSCFragment instance) {
    // The provider is consulted anew on every injection.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(PSCFragment instance, MyPreferences myPreferences) {
    // A direct field write, so the field cannot be private.
    instance.myPreferences = myPreferences;
  }
}
