/*
 * Copyable holder pairing the handler reference with a CMS signature field and a $hidden field of
 * the same type.
 */
package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

import obnorix.PKI.TElCMSSignature;

final class PAdESValidateHashNestedVars extends Copyable {
   public TElPDFAdvancedPublicKeySecurityHandler $self;
   public TElCMSSignature Sig;
   public TElCMSSignature $hiddenSig;

   public PAdESValidateHashNestedVars() {
   }
}
