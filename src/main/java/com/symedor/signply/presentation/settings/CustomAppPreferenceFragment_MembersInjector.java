/*
 * Injects CustomAppPreferenceFragment's myPreferences field. injectMembers asks the stored
 * provider for a value on each call and hands it to the static injectMyPreferences, which writes
 * it into the field.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomAppPreferenceFragment_MembersInjector implements MembersInjector<CustomAppPreferenceFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public CustomAppPreferenceFragment_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<CustomAppPreferenceFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new CustomAppPreferenceFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(CustomAppPreferenceFragment instance) {
    // Calling injectMembers again replaces the field with whatever the provider returns at that
    // time.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(CustomAppPreferenceFragment instance,
      MyPreferences myPreferences) {
    // A direct field write, so the field cannot be private.
    instance.myPreferences = myPreferences;
  }
}
