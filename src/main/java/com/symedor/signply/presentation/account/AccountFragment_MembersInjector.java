/*
 * Fills the myPreferences field of an AccountFragment with a value from the stored provider.
 * injectMembers fetches that value and passes it to the static injectMyPreferences, which does the
 * assignment.
 */
package com.symedor.signply.presentation.account;

import com.symedor.signply.preference.MyPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountFragment_MembersInjector implements MembersInjector<AccountFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  public AccountFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<AccountFragment> create(Provider<MyPreferences> myPreferencesProvider) {
    return new AccountFragment_MembersInjector(myPreferencesProvider);
  }

  @Override
  public void injectMembers(AccountFragment instance) {
    // The provider is asked again on each injection, so two fragments share a MyPreferences only
    // if the provider returns the same one.
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectMyPreferences(AccountFragment instance, MyPreferences myPreferences) {
    // This is a direct field write, so the field must not be private and must be visible from this
    // package.
    instance.myPreferences = myPreferences;
  }
}
