/*
 * Creates the ExternalWebDocumentService from a Gson and an OkHttpClient.Builder by passing both
 * to NetworkModule.INSTANCE.provideExternalDocumentService. The builder comes through a provider,
 * so each get call asks that provider for a builder at that moment. The provider's binding, not
 * this class, decides whether that builder is new or shared.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.external_web.ExternalWebDocumentService;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideExternalDocumentServiceFactory implements Factory<ExternalWebDocumentService> {
  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  public NetworkModule_ProvideExternalDocumentServiceFactory(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    this.gsonProvider = gsonProvider;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
  }

  @Override
  public ExternalWebDocumentService get() {
    return provideExternalDocumentService(gsonProvider.get(), okHttpClientBuilderProvider.get());
  }

  public static NetworkModule_ProvideExternalDocumentServiceFactory create(
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    return new NetworkModule_ProvideExternalDocumentServiceFactory(gsonProvider, okHttpClientBuilderProvider);
  }

  public static ExternalWebDocumentService provideExternalDocumentService(Gson gson,
      OkHttpClient.Builder okHttpClientBuilder) {
    // The module result goes through checkNotNullFromProvides, which throws NullPointerException
    // on null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideExternalDocumentService(gson, okHttpClientBuilder));
  }
}
