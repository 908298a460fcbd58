/*
 * Fills a DigitizeBusinessPreferenceFragment's settingsRepository and myPreferences fields for
 * Dagger's MembersInjector contract. Both providers are fixed at construction. injectMembers asks
 * each provider for one value per call and passes the values to the static setters, which write
 * the fragment's fields directly. The fields can be written this way because this class sits in
 * the same package. The setters can also be called alone with ready values, without going through
 * the providers.
 */
package com.symedor.signply.presentation.settings.digitize_business;

import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DigitizeBusinessPreferenceFragment_MembersInjector implements MembersInjector<DigitizeBusinessPreferenceFragment> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public DigitizeBusinessPreferenceFragment_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<DigitizeBusinessPreferenceFragment> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new DigitizeBusinessPreferenceFragment_MembersInjector(settingsRepositoryProvider, myPreferencesProvider);
  }

  @Override
  public void injectMembers(DigitizeBusinessPreferenceFragment instance) {
    // The values are fetched when injectMembers runs, not when this injector is built, so each
    // call reads the providers anew and overwrites earlier assignments.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectSettingsRepository(DigitizeBusinessPreferenceFragment instance,
      SettingsRepository settingsRepository) {
    instance.settingsRepository = settingsRepository;
  }

  public static void injectMyPreferences(DigitizeBusinessPreferenceFragment instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
