/*
 * Fills the myPreferences field of a BillingFragment with a value from the stored provider.
 * injectMembers fetches that value and passes it to the static injectMyPreferences, which does the
 * assignment.
 */
package com.symedor.signply.presentation.billing;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BillingFragment_MembersInjector implements MembersInjector<BillingFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public BillingFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<BillingFragment> create(
      Provider<MyPreferences> myPreferencesProvider) {
    return new BillingFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(BillingFragment instance) {
    // The provider is asked again on each injection, so two fragments share a MyPreferences only
    // if the provider returns the same one.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(BillingFragment instance, MyPreferences myPreferences) {
    // This is a direct field write, so the field must not be private and must be visible from this
    // package.
    instance.myPreferences = myPreferences;
  }
}
