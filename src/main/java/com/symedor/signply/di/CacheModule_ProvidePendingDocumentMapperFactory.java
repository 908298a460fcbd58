/*
 * Dagger factory for the mapper between PendingDocumentEntity and PendingDocument. It has no
 * dependencies, so create() hands out a single shared factory held in InstanceHolder. get() asks
 * CacheModule.providePendingDocumentMapper for the mapper on each call and rejects a null result.
 */
package com.symedor.signply.di;

import com.symedor.signply.db.PendingDocumentEntity;
import com.symedor.signply.model.PendingDocument;
import com.symedor.signply.util.EntityMapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheModule_ProvidePendingDocumentMapperFactory implements Factory<EntityMapper<PendingDocumentEntity, PendingDocument>> {
  @Override
  public EntityMapper<PendingDocumentEntity, PendingDocument> get() {
    return providePendingDocumentMapper();
  }

  public static CacheModule_ProvidePendingDocumentMapperFactory create() {
    // Returns the same factory object on every call, because the factory carries no state that
    // could differ.
    return InstanceHolder.INSTANCE;
  }

  public static EntityMapper<PendingDocumentEntity, PendingDocument> providePendingDocumentMapper(
      ) {
    return Preconditions.checkNotNullFromProvides(CacheModule.INSTANCE.providePendingDocumentMapper());
  }

  /**
   * The shared instance is created when Java first initialises this holder class, which happens on
   * the first call to create().
   */
  private static final class InstanceHolder {
    private static final CacheModule_ProvidePendingDocumentMapperFactory INSTANCE = new CacheModule_ProvidePendingDocumentMapperFactory();
  }
}
