package obnorix.PDF.AdES;

import app.crypto.support.Copyable;

/**
 * Declares no fields, so a copy of it carries no state.
 */
final class $SBPAdES$$_fpc_nestedvars$104 extends Copyable {
   public $SBPAdES$$_fpc_nestedvars$104() {
   }
}
