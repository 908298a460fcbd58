/*
 * Fills two fields of AssociateDeviceFirmarOnlinePreferenceFragment, settingsRepository and
 * myPreferences, from providers given at construction. injectMembers fetches one value from each
 * provider and passes it to its static setter, the repository first and the preferences second.
 * The static setters assign the fields directly and can also be used on their own.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssociateDeviceFirmarOnlinePreferenceFragment_MembersInjector implements MembersInjector<AssociateDeviceFirmarOnlinePreferenceFragment> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  /**
   * The providers are stored as given; no value is fetched until injectMembers runs.
   */
  public AssociateDeviceFirmarOnlinePreferenceFragment_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  public static MembersInjector<AssociateDeviceFirmarOnlinePreferenceFragment> create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new AssociateDeviceFirmarOnlinePreferenceFragment_MembersInjector(settingsRepositoryProvider, myPreferencesProvider);
  }

  @Override
  public void injectMembers(AssociateDeviceFirmarOnlinePreferenceFragment instance) {
    // The repository is set before the preferences. If the second provider throws,
    // settingsRepository is already assigned while myPreferences keeps its previous value.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
    injectMyPreferences(instance, myPreferencesProvider.get());
  }

  public static void injectSettingsRepository(
      AssociateDeviceFirmarOnlinePreferenceFragment instance,
      SettingsRepository settingsRepository) {
    // A direct field write, so the field must be visible from this package.
    instance.settingsRepository = settingsRepository;
  }

  public static void injectMyPreferences(AssociateDeviceFirmarOnlinePreferenceFragment instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
