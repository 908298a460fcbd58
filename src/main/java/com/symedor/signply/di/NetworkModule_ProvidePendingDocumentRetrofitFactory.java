/*
 * Yields a Retrofit.Builder, not a built Retrofit.
 * NetworkModule.INSTANCE.providePendingDocumentRetrofit prepares it from a Gson and an
 * OkHttpClient.Builder. Retrofit.Builder is also the input type requested by the
 * PendingDocumentApi factory.
 */
package com.symedor.signply.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePendingDocumentRetrofitFactory implements Factory<Retrofit.Builder> {
  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient.Builder> okHttpClientBuilderProvider;

  public NetworkModule_ProvidePendingDocumentRetrofitFactory(Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    this.gsonProvider = gsonProvider;
    this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
  }

  @Override
  public Retrofit.Builder get() {
    // The Gson is resolved before the OkHttpClient.Builder, following the argument order.
    return providePendingDocumentRetrofit(gsonProvider.get(), okHttpClientBuilderProvider.get());
  }

  public static NetworkModule_ProvidePendingDocumentRetrofitFactory create(
      Provider<Gson> gsonProvider,
      Provider<OkHttpClient.Builder> okHttpClientBuilderProvider) {
    return new NetworkModule_ProvidePendingDocumentRetrofitFactory(gsonProvider, okHttpClientBuilderProvider);
  }

  /**
   * A null builder returned by the module method throws NullPointerException here.
   */
  public static Retrofit.Builder providePendingDocumentRetrofit(Gson gson,
      OkHttpClient.Builder okHttpClientBuilder) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePendingDocumentRetrofit(gson, okHttpClientBuilder));
  }
}
