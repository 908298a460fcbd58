/*
 * Supplies an AppAuthAuthenticator built by NetworkModule from an AuthorizationService and a
 * Context, each taken from its own Provider. get() resolves both providers and hands them to the
 * static providesAppAuthAuthenticator, which can also be called directly without a factory
 * instance.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.api.user.AppAuthAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.openid.appauth.AuthorizationService;

public final class NetworkModule_ProvidesAppAuthAuthenticatorFactory implements Factory<AppAuthAuthenticator> {
  private final Provider<AuthorizationService> authServiceProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidesAppAuthAuthenticatorFactory(
      Provider<AuthorizationService> authServiceProvider, Provider<Context> contextProvider) {
    this.authServiceProvider = authServiceProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppAuthAuthenticator get() {
    // Both providers are resolved again on every call and nothing is cached here, so any reuse
    // depends on the providers passed in.
    return providesAppAuthAuthenticator(authServiceProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvidesAppAuthAuthenticatorFactory create(
      Provider<AuthorizationService> authServiceProvider, Provider<Context> contextProvider) {
    return new NetworkModule_ProvidesAppAuthAuthenticatorFactory(authServiceProvider, contextProvider);
  }

  public static AppAuthAuthenticator providesAppAuthAuthenticator(AuthorizationService authService,
      Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providesAppAuthAuthenticator(authService, context));
  }
}
