/*
 * Sets MainSettingsFragment's myPreferences and settingsRepository fields from two providers.
 * injectMembers fetches one value from each, in that order, and passes it to the matching static
 * setter. The setters write the fields directly and can be called on their own.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.preference.MyPreferences;
import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainSettingsFragment_MembersInjector implements MembersInjector<MainSettingsFragment> {
  private final Provider<MyPreferences> myPreferencesProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public MainSettingsFragment_MembersInjector(Provider<MyPreferences> myPreferencesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.myPreferencesProvider = myPreferencesProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  /**
   * Takes preferences first and repository second, matching the constructor.
   */
  public static MembersInjector<MainSettingsFragment> create(
      Provider<MyPreferences> myPreferencesProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new MainSettingsFragment_MembersInjector(myPreferencesProvider, settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(MainSettingsFragment instance) {
    // A throw from the second provider leaves myPreferences set but settingsRepository unchanged.
    injectMyPreferences(instance, myPreferencesProvider.get());
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static void injectMyPreferences(MainSettingsFragment instance,
      MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }

  public static void injectSettingsRepository(MainSettingsFragment instance,
      SettingsRepository settingsRepository) {
    // A direct field write, so the field must be visible from this package.
    instance.settingsRepository = settingsRepository;
  }
}
