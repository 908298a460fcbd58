/*
 * Sets the myPreferences field of an OnBoardingActivity. injectMembers pulls a MyPreferences from
 * the stored Provider, then the static injectMyPreferences assigns it to the activity.
 */
package com.symedor.signply.presentation.onboarding;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnBoardingActivity_MembersInjector implements MembersInjector<OnBoardingActivity> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public OnBoardingActivity_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<OnBoardingActivity> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new OnBoardingActivity_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(OnBoardingActivity instance) {
    // The provider is asked once per injection, so reuse of a MyPreferences depends on the
    // provider's scope.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(OnBoardingActivity instance, MyPreferences myPreferences) {
    // Usable alone to supply a specific MyPreferences. The value is stored as given, with no null
    // check.
    instance.myPreferences = myPreferences;
  }
}
