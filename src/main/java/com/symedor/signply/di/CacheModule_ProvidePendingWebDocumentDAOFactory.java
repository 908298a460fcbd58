/*
 * Supplies the PendingWebDocumentDao by resolving the SIGNplyDatabase provider and passing the
 * database to CacheModule.INSTANCE.providePendingWebDocumentDAO, with a null check on the result.
 */
package com.symedor.signply.di;

import com.symedor.signply.db.SIGNplyDatabase;
import com.symedor.signply.db.web.PendingWebDocumentDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidePendingWebDocumentDAOFactory implements Factory<PendingWebDocumentDao> {
  private final Provider<SIGNplyDatabase> sIGNplyDatabaseProvider;

  public CacheModule_ProvidePendingWebDocumentDAOFactory(
      Provider<SIGNplyDatabase> sIGNplyDatabaseProvider) {
    this.sIGNplyDatabaseProvider = sIGNplyDatabaseProvider;
  }

  @Override
  public PendingWebDocumentDao get() {
    // The database is taken from its provider on each get call, not when the factory is
    // constructed.
    return providePendingWebDocumentDAO(sIGNplyDatabaseProvider.get());
  }

  public static CacheModule_ProvidePendingWebDocumentDAOFactory create(
      Provider<SIGNplyDatabase> sIGNplyDatabaseProvider) {
    return new CacheModule_ProvidePendingWebDocumentDAOFactory(sIGNplyDatabaseProvider);
  }

  public static PendingWebDocumentDao providePendingWebDocumentDAO(
      SIGNplyDatabase sIGNplyDatabase) {
    // A null DAO from the module raises NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePendingWebDocumentDAO(sIGNplyDatabase));
  }
}
