/*
 * Creates the PendingDocumentApi by passing a Retrofit.Builder to
 * NetworkModule.INSTANCE.providePendingDocumentService. Although the field is named
 * retrofitProvider, it supplies a builder, and this factory never calls build itself.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.pending.PendingDocumentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePendingDocumentServiceFactory implements Factory<PendingDocumentApi> {
  private final Provider<Retrofit.Builder> retrofitProvider;

  public NetworkModule_ProvidePendingDocumentServiceFactory(
      Provider<Retrofit.Builder> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PendingDocumentApi get() {
    return providePendingDocumentService(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePendingDocumentServiceFactory create(
      Provider<Retrofit.Builder> retrofitProvider) {
    return new NetworkModule_ProvidePendingDocumentServiceFactory(retrofitProvider);
  }

  public static PendingDocumentApi providePendingDocumentService(Retrofit.Builder retrofit) {
    // checkNotNullFromProvides throws NullPointerException when the module returns a null API.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePendingDocumentService(retrofit));
  }
}
