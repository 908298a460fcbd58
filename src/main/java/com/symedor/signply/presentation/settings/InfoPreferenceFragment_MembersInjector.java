/*
 * Injects InfoPreferenceFragment's myPreferences field. injectMembers asks the stored provider for
 * a value every time it runs and passes it to the static injectMyPreferences, which writes the
 * field.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InfoPreferenceFragment_MembersInjector implements MembersInjector<InfoPreferenceFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public InfoPreferenceFragment_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<InfoPreferenceFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new InfoPreferenceFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(InfoPreferenceFragment instance) {
    // A repeated call overwrites the field with the provider's current result.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(InfoPreferenceFragment instance,
      MyPreferences myPreferences) {
    // A direct field write, so the field cannot be private.
    instance.myPreferences = myPreferences;
  }
}
