/*
 * Sets a SignedAndPendingDocumentFragment's myPreferences field for Dagger. The provider is kept
 * from construction. injectMembers asks it for a value on each call and hands that value to the
 * static setter, which assigns the field directly.
 */
package com.symedor.signply.presentation.signed_pending;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignedAndPendingDocumentFragment_MembersInjector implements MembersInjector<SignedAndPendingDocumentFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public SignedAndPendingDocumentFragment_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<SignedAndPendingDocumentFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new SignedAndPendingDocumentFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(SignedAndPendingDocumentFragment instance) {
    // The value is fetched at injection time, so each call reads the provider again and replaces
    // any earlier value.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(SignedAndPendingDocumentFragment instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
