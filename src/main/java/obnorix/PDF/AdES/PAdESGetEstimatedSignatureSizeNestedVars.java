/*
 * Copyable holder whose only field is a public reference to an advanced security handler instance.
 */
package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

final class PAdESGetEstimatedSignatureSizeNestedVars extends Copyable {
   public TElPDFAdvancedPublicKeySecurityHandler $self;

   public PAdESGetEstimatedSignatureSizeNestedVars() {
   }
}
