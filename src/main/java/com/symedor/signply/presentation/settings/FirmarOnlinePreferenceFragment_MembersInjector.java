/*
 * Fills FirmarOnlinePreferenceFragment's myPreferences and settingsRepository fields from two
 * providers held since construction. injectMembers gets one value from each, preferences first,
 * and hands each to its static setter. The setters assign the fields directly, so they also serve
 * code that already holds the values.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirmarOnlinePreferenceFragment_MembersInjector implements MembersInjector<FirmarOnlinePreferenceFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * The argument order here is preferences, then repository. This is the reverse of the
   * associate-device injector, so positional callers must follow this order.
   */
  public FirmarOnlinePreferenceFragment_MembersInjector(
      Provider<MyPreferences> myPreferencesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public static MembersInjector<FirmarOnlinePreferenceFragment> create(
      Provider<MyPreferences> myPreferencesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new FirmarOnlinePreferenceFragment_MembersInjector(myPreferencesProvider, settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(FirmarOnlinePreferenceFragment instance) {
    // If the repository provider throws, myPreferences is already assigned and settingsRepository
    // keeps its prior value.
    injectMyPreferences(instance, myPreferencesProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static void injectMyPreferences(FirmarOnlinePreferenceFragment instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }

  public static void injectSettingsRepository(FirmarOnlinePreferenceFragment instance,
      SettingsRepository settingsRepository) {
    // A direct field write, so the field must not be private.
    instance.settingsRepository = settingsRepository;
  }
}
