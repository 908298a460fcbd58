/*
 * Supplies the mapper from PendingDocumentNetworkEntity to PendingDocument. The module method
 * takes no inputs, so the factory holds no providers and one shared factory instance serves every
 * caller.
 */
package com.symedor.signply.di;

import com.symedor.signply.api.pending.model.PendingDocumentNetworkEntity;
import com.symedor.signply.model.PendingDocument;
import com.symedor.signply.util.EntityMapperReduced;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideNetworkMapperFactory implements Factory<EntityMapperReduced<PendingDocumentNetworkEntity, PendingDocument>> {
  @Override
  public EntityMapperReduced<PendingDocumentNetworkEntity, PendingDocument> get() {
    return provideNetworkMapper();
  }

  public static NetworkModule_ProvideNetworkMapperFactory create() {
    // Returns the holder's instance rather than allocating a new one, which works because the
    // factory has no state.
    return InstanceHolder.INSTANCE;
  }

  public static EntityMapperReduced<PendingDocumentNetworkEntity, PendingDocument> provideNetworkMapper(
      ) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideNetworkMapper());
  }

  /**
   * The JVM initializes this nested class on first access, so the shared factory is created lazily
   * and thread-safely without explicit locking.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideNetworkMapperFactory INSTANCE = new NetworkModule_ProvideNetworkMapperFactory();
  }
}
