/*
 * Builds the PSCService from a Gson, an OkHttpClient.Builder and an AppAuthAuthenticator. get
 * resolves the three providers in that order and passes them to
 * NetworkModule.INSTANCE.providePSCService. The static method can also be called directly with
 * dependencies already in hand. Its inputs have the same types as those of the UserService
 * factory; only the module method it calls differs.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.psc.PSCService;
import com.symedor.signply.api.user.AppAuthAuthenticator;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvidePSCServiceFactory implements Factory<PSCService> {
  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  private final Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider;

  public NetworkModule_ProvidePSCServiceFactory(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider,
      Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider) {
    this.gsonProvider = gsonProvider;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
    this.appAuthAuthenticatorProvider = appAuthAuthenticatorProvider;
  }

  @Override
  public PSCService get() {
    // Each get call resolves all three providers again, so the authenticator and builder come from
    // whatever their bindings supply at that moment.
    return providePSCService(gsonProvider.get(), okHttpClientBuilderProvider.get(), appAuthAuthenticatorProvider.get());
  }

  public static NetworkModule_ProvidePSCServiceFactory create(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider,
      Provider<AppAuthAuthenticator> appAuthAuthenticatorProvider) {
    return new NetworkModule_ProvidePSCServiceFactory(gsonProvider, okHttpClientBuilderProvider, appAuthAuthenticatorProvider);
  }

  public static PSCService providePSCService(Gson gson,
      OkHttpClient.Builder okHttpClientBuilder, AppAuthAuthenticator appAuthAuthenticator) {
    // checkNotNullFromProvides turns a null PSCService from the module into a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePSCService(gson, okHttpClientBuilder, appAuthAuthenticator));
  }
}
