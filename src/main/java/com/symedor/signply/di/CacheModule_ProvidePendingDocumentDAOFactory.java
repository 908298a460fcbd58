/*
 * Dagger factory that gets a PendingDocumentDao from a SIGNplyDatabase. Each get() asks the
 * database provider for its current instance and passes it to
 * CacheModule.providePendingDocumentDAO, which must not return null.
 */
package com.symedor.signply.di;

import com.symedor.signply.db.PendingDocumentDao;
import com.symedor.signply.db.SIGNplyDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CacheModule_ProvidePendingDocumentDAOFactory implements Factory<PendingDocumentDao> {
  private final Provider<SIGNplyDatabase> sIGNplyDatabaseProvider;

  public CacheModule_ProvidePendingDocumentDAOFactory(
      Provider<SIGNplyDatabase> sIGNplyDatabaseProvider) {
    this.sIGNplyDatabaseProvider = sIGNplyDatabaseProvider;
  }

  @Override
  public PendingDocumentDao get() {
    // The database is resolved only when a DAO is requested, so this factory does not open the
    // database when it is built.
    return providePendingDocumentDAO(sIGNplyDatabaseProvider.get());
  }

  public static CacheModule_ProvidePendingDocumentDAOFactory create(
      Provider<SIGNplyDatabase> sIGNplyDatabaseProvider) {
    return new CacheModule_ProvidePendingDocumentDAOFactory(sIGNplyDatabaseProvider);
  }

  public static PendingDocumentDao providePendingDocumentDAO(SIGNplyDatabase sIGNplyDatabase) {
    // A null DAO from the module method makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePendingDocumentDAO(sIGNplyDatabase));
  }
}
