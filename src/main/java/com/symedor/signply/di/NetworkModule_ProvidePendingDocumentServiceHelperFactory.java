/*
 * Supplies the PendingDocumentApiHelper by combining the PendingDocumentApi, MyPreferences, a
 * PendingDocumentNetworkMapper and an Android Context. get resolves the four providers in that
 * order and forwards them to NetworkModule.INSTANCE.providePendingDocumentServiceHelper, whose
 * result must not be null. The helper type produced here is the first input taken by CacheModule's
 * pending document repository factory. That places it between the network API and the repository
 * layer.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.api.pending.PendingDocumentApi;
import com.symedor.signply.api.pending.PendingDocumentApiHelper;
import com.symedor.signply.api.pending.PendingDocumentNetworkMapper;
import com.symedor.signply.preference.MyPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvidePendingDocumentServiceHelperFactory implements Factory<PendingDocumentApiHelper> {
  private final Provider<PendingDocumentApi> documentApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  /**
   * The mapper is requested under the PendingDocumentNetworkMapper type, not the
   * EntityMapperReduced type produced by the network mapper factory.
   */
  private final Provider<PendingDocumentNetworkMapper> pendingDocumentNetworkMapperProvider;

  private final Provider<Context> contextProvider;

  public NetworkModule_ProvidePendingDocumentServiceHelperFactory(
      Provider<PendingDocumentApi> documentApiProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<PendingDocumentNetworkMapper> pendingDocumentNetworkMapperProvider,
      Provider<Context> contextProvider) {
    this.documentApiProvider = documentApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.pendingDocumentNetworkMapperProvider = pendingDocumentNetworkMapperProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PendingDocumentApiHelper get() {
    // All four providers are resolved on each call, and the API is obtained first, so a failure
    // there stops the remaining lookups.
    return providePendingDocumentServiceHelper(documentApiProvider.get(), myPreferencesProvider.get(), pendingDocumentNetworkMapperProvider.get(), contextProvider.get());
  }

  public static NetworkModule_ProvidePendingDocumentServiceHelperFactory create(
      Provider<PendingDocumentApi> documentApiProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<PendingDocumentNetworkMapper> pendingDocumentNetworkMapperProvider,
      Provider<Context> contextProvider) {
    return new NetworkModule_ProvidePendingDocumentServiceHelperFactory(documentApiProvider, myPreferencesProvider, pendingDocumentNetworkMapperProvider, contextProvider);
  }

  public static PendingDocumentApiHelper providePendingDocumentServiceHelper(
      PendingDocumentApi documentApi,
      MyPreferences myPreferences,
      PendingDocumentNetworkMapper pendingDocumentNetworkMapper,
      Context context) {
    // A null helper from the module raises NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePendingDocumentServiceHelper(documentApi, myPreferences, pendingDocumentNetworkMapper, context));
  }
}
