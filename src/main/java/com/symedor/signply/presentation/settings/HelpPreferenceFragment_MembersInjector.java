/*
 * Injects HelpPreferenceFragment's settingsRepository field, the only field set here.
 * injectMembers takes a value from the stored provider on each call and passes it to the static
 * injectSettingsRepository, which assigns it.
 */
package com.symedor.signply.presentation.settings;

import com.symedor.signply.repository.settings.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpPreferenceFragment_MembersInjector implements MembersInjector<HelpPreferenceFragment> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public HelpPreferenceFragment_MembersInjector(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  public static MembersInjector<HelpPreferenceFragment> create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new HelpPreferenceFragment_MembersInjector(settingsRepositoryProvider);
  }

  @Override
  public void injectMembers(HelpPreferenceFragment instance) {
    // Each injection asks the provider anew rather than reusing an earlier value.
    injectSettingsRepository(instance, settingsRepositoryProvider.get());
  }

  public static void injectSettingsRepository(HelpPreferenceFragment instance,
      SettingsRepository settingsRepository) {
    // Requires the field to be visible from this package.
    instance.settingsRepository = settingsRepository;
  }
}
