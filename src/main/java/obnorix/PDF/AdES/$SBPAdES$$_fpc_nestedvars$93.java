package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

/**
 * Copyable state whose only field is a back-reference to the handler.
 */
final class $SBPAdES$$_fpc_nestedvars$93 extends Copyable {
   public TElPDFAdvancedPublicKeySecurityHandler $self;

   public $SBPAdES$$_fpc_nestedvars$93() {
   }
}
