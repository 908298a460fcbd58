/*
 * Declares the Dagger hook for injecting a SignedAndPendingDocumentFragment's members.
 */
package com.symedor.signply.presentation.signed_pending;

public interface SignedAndPendingDocumentFragment_GeneratedInjector {
  void injectSignedAndPendingDocumentFragment(
      SignedAndPendingDocumentFragment signedAndPendingDocumentFragment);
}
