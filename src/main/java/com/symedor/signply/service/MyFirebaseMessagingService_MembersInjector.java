/*
 * Fills the userRepository and preferences fields of an existing MyFirebaseMessagingService
 * instead of constructing one. injectMembers fetches one UserRepository and one Preferences from
 * the stored providers and assigns them through the two static helpers, user repository first.
 */
package com.symedor.signply.service;

import com.symedor.signply.domain.repository.Preferences;
import com.symedor.signply.domain.repository.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Preferences> preferencesProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<Preferences> preferencesProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<Preferences> preferencesProvider) {
    return new MyFirebaseMessagingService_MembersInjector(userRepositoryProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // Each call reads both providers again and overwrites whatever the fields held before.
    injectUserRepository(instance, userRepositoryProvider.get());
    injectPreferences(instance, preferencesProvider.get());
  }

  /**
   * Writes the field directly, which requires it to be non-private and visible from this package.
   */
  public static void injectUserRepository(MyFirebaseMessagingService instance,
      UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectPreferences(MyFirebaseMessagingService instance,
      Preferences preferences) {
    instance.preferences = preferences;
  }
}
