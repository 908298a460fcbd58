/*
 * Injects FaceToFacePreferenceFragment's myPreferences field. injectMembers takes a value from the
 * stored provider each time it runs and passes it to the static injectMyPreferences, which assigns
 * it.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FaceToFacePreferenceFragment_MembersInjector implements MembersInjector<FaceToFacePreferenceFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public FaceToFacePreferenceFragment_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<FaceToFacePreferenceFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new FaceToFacePreferenceFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(FaceToFacePreferenceFragment instance) {
    // The provider is asked anew on each injection, so repeated calls may replace the field with a
    // different instance.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(FaceToFacePreferenceFragment instance,
      MyPreferences myPreferences) {
    // Needs the field visible from this package.
    instance.myPreferences = myPreferences;
  }
}
