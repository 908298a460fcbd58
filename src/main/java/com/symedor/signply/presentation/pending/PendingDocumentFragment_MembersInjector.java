/*
 * Fills PendingDocumentFragment's myPreferences field from a provider. Each call to injectMembers
 * asks the provider for a value and hands it to the static injectMyPreferences, which writes it
 * into the field. Other injection code can also call that setter directly.
 */
package com.symedor.signply.presentation.pending;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PendingDocumentFragment_MembersInjector implements MembersInjector<PendingDocumentFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public PendingDocumentFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<PendingDocumentFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new PendingDocumentFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(PendingDocumentFragment instance) {
    // The provider is asked again on every injection, so a repeated call replaces the field with
    // whatever the provider returns at that time.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(PendingDocumentFragment instance,
      MyPreferences myPreferences) {
    // The field is written directly, so it must be visible from this package.
    instance.myPreferences = myPreferences;
  }
}
