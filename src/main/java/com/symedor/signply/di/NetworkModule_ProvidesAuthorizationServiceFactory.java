/*
 * Supplies an AuthorizationService from NetworkModule, built from a Context that get() takes from
 * the stored provider on each call; create and the constructor are two ways to build the same
 * factory.
 */
package com.symedor.signply.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.openid.appauth.AuthorizationService;

public final class NetworkModule_ProvidesAuthorizationServiceFactory implements Factory<AuthorizationService> {
  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidesAuthorizationServiceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthorizationService get() {
    return providesAuthorizationService(contextProvider.get());
  }

  public static NetworkModule_ProvidesAuthorizationServiceFactory create(
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvidesAuthorizationServiceFactory(contextProvider);
  }

  public static AuthorizationService providesAuthorizationService(Context context) {
    // A null return from the module is rejected here with a NullPointerException instead of being
    // handed on.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providesAuthorizationService(context));
  }
}
