/*
 * Builds DriveViewModel from a DriveRepository and a Context supplied by providers; get() resolves
 * both and calls newInstance, which invokes the constructor directly.
 */
package com.symedor.signply.drive;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DriveViewModel_Factory implements Factory<DriveViewModel> {
  private final Provider<DriveRepository> repositoryProvider;

  private final Provider<Context> applicationContextProvider;

  public DriveViewModel_Factory(Provider<DriveRepository> repositoryProvider,
      Provider<Context> applicationContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public DriveViewModel get() {
    // Both providers are queried on each call, so every get() yields a new view model built on
    // whichever DriveRepository the graph supplies at that moment.
    return newInstance(repositoryProvider.get(), applicationContextProvider.get());
  }

  public static DriveViewModel_Factory create(Provider<DriveRepository> repositoryProvider,
      Provider<Context> applicationContextProvider) {
    return new DriveViewModel_Factory(repositoryProvider, applicationContextProvider);
  }

  public static DriveViewModel newInstance(DriveRepository repository,
      Context applicationContext) {
    return new DriveViewModel(repository, applicationContext);
  }
}
