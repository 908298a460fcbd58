/*
 * Declares the single hook a Hilt component uses to inject PendingDocumentFragment.
 */
package com.symedor.signply.presentation.pending;

public interface PendingDocumentFragment_GeneratedInjector {
  void injectPendingDocumentFragment(PendingDocumentFragment pendingDocumentFragment);
}
