/*
 * Sets the myPreferences field of a PreferencesCustomizationActivity from a MyPreferences
 * Provider. injectMembers requests a value from the provider, then the static injectMyPreferences
 * writes it into the activity.
 */
package com.symedor.signply.presentation.external;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PreferencesCustomizationActivity_MembersInjector implements MembersInjector<PreferencesCustomizationActivity> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public PreferencesCustomizationActivity_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  /**
   * Each call returns a new injector that wraps the given provider.
   */
  public static MembersInjector<PreferencesCustomizationActivity> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new PreferencesCustomizationActivity_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(PreferencesCustomizationActivity instance) {
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  /**
   * Can also be called on its own to place a chosen MyPreferences into an activity. No null check
   * is made, so a null argument is stored as given.
   */
  public static void injectMyPreferences(PreferencesCustomizationActivity instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
