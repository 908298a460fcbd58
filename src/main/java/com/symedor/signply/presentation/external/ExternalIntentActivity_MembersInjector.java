/*
 * Puts a MyPreferences object into the myPreferences field of an ExternalIntentActivity.
 * injectMembers takes a value from the stored Provider and passes it to the static
 * injectMyPreferences, which assigns it.
 */
package com.symedor.signply.presentation.external;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExternalIntentActivity_MembersInjector implements MembersInjector<ExternalIntentActivity> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public ExternalIntentActivity_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<ExternalIntentActivity> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new ExternalIntentActivity_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(ExternalIntentActivity instance) {
    // Asks the provider on every injection, so whether activities share one MyPreferences depends
    // on how that provider is scoped.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(ExternalIntentActivity instance,
      MyPreferences myPreferences) {
    // This assigns the field directly, so the field must be visible to this package.
    instance.myPreferences = myPreferences;
  }
}
