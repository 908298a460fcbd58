/*
 * Builds the SIGNplyFilePrivateService from a Gson and an HttpLoggingInterceptor by passing both
 * to NetworkModule.INSTANCE.provideReportFileService. Unlike the other service factories here, it
 * takes the interceptor directly rather than an OkHttpClient.Builder, so it does not depend on the
 * builder binding.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.file_private.SIGNplyFilePrivateService;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideReportFileServiceFactory implements Factory<SIGNplyFilePrivateService> {
  private final Provider<Gson> gsonProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public NetworkModule_ProvideReportFileServiceFactory(Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.gsonProvider = gsonProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public SIGNplyFilePrivateService get() {
    // The Gson and the interceptor are resolved in that order on each get call.
    return provideReportFileService(gsonProvider.get(), httpLoggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideReportFileServiceFactory create(
      Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new NetworkModule_ProvideReportFileServiceFactory(gsonProvider, httpLoggingInterceptorProvider);
  }

  public static SIGNplyFilePrivateService provideReportFileService(Gson gson,
      HttpLoggingInterceptor httpLoggingInterceptor) {
    // A null service from the module method throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideReportFileService(gson, httpLoggingInterceptor));
  }
}
