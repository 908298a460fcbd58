package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

/**
 * Copyable state whose only field is the handler reference self.
 */
final class RevocationCollectionState extends Copyable {
   public TElPDFAdvancedPublicKeySecurityHandler self;

   public RevocationCollectionState() {
   }
}
