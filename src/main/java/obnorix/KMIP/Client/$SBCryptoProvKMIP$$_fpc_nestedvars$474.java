/*
 * Declares a Copyable subclass that has no fields and only a no-argument constructor.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class $SBCryptoProvKMIP$$_fpc_nestedvars$474 extends Copyable {
  
  public $SBCryptoProvKMIP$$_fpc_nestedvars$474() {
    super();
  }
}
