/*
 * Builds the UserService from a Gson, an OkHttpClient.Builder and an AppAuthAuthenticator by
 * passing them to NetworkModule.INSTANCE.provideUserService. UserService is the first input
 * requested by CacheModule's user repository factory.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.user.AppAuthAuthenticator;
import com.symedor.signply.api.user.UserService;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideUserServiceFactory implements Factory<UserService> {
  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private final Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider;

  public NetworkModule_ProvideUserServiceFactory(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider,
      Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider) {
    this.gsonProvider = gsonProvider;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.appAuthAuthenticatorProvider = appAuthAuthenticatorProvider;
  }

  @Override
  public UserService get() {
    // Providers are resolved left to right, matching the parameter order of provideUserService. An
    // exception from one provider stops the lookups that follow it.
    return provideUserService(gsonProvider.get(), okHttpClientBuilderProvider.get(), appAuthAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvideUserServiceFactory create(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider,
      Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider) {
    return new NetworkModule_ProvideUserServiceFactory(gsonProvider, okHttpClientBuilderProvider, appAuthAuthenticatorProvider);
  }

  public static UserService provideUserService(Gson gson, OkHttpClient.Builder okHttpClientBuilder,
      AppAuthAuthenticator appAuthAuthenticator) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so callers
    // of get never receive a null UserService.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUserService(gson, okHttpClientBuilder, appAuthAuthenticator));
  }
}
