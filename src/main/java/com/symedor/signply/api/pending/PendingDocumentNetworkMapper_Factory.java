/*
 * Supplies PendingDocumentNetworkMapper objects: create returns one shared factory, and each get()
 * builds a new mapper through the no-argument constructor.
 */
package com.symedor.signply.api.pending;

import dagger.internal.Factory;

public final class PendingDocumentNetworkMapper_Factory implements Factory<PendingDocumentNetworkMapper> {
  @Override
  public PendingDocumentNetworkMapper get() {
    return newInstance();
  }

  public static PendingDocumentNetworkMapper_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PendingDocumentNetworkMapper newInstance() {
    return new PendingDocumentNetworkMapper();
  }

  /**
   * The holder delays building the shared factory until create first reads it, relying on class
   * initialization to run once.
   */
  private static final class InstanceHolder {
    private static final PendingDocumentNetworkMapper_Factory INSTANCE = new PendingDocumentNetworkMapper_Factory();
  }
}
