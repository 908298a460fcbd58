/*
 * Dagger factory that produces the SIGNplyDatabase by passing a Context from its provider to
 * CacheModule.providePendingDocumentDb on each get(). A null database makes the call throw.
 */
package com.symedor.signply.di;

import android.content.Context;

import com.symedor.signply.db.SIGNplyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidePendingDocumentDbFactory implements Factory<SIGNplyDatabase> {
  private final Provider<Context> contextProvider;

  public CacheModule_ProvidePendingDocumentDbFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SIGNplyDatabase get() {
    // Every call asks the module for the database again, so whether callers share one instance
    // depends on the module or the component scope.
    return providePendingDocumentDb(contextProvider.get());
  }

  public static CacheModule_ProvidePendingDocumentDbFactory create(
      Provider<Context> contextProvider) {
    return new CacheModule_ProvidePendingDocumentDbFactory(contextProvider);
  }

  public static SIGNplyDatabase providePendingDocumentDb(Context context) {
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePendingDocumentDb(context));
  }
}
