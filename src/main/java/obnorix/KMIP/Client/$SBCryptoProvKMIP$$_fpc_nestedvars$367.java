/*
 * Carries one public TElKMIPCryptoObject reference as a Copyable holder with no other state.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class $SBCryptoProvKMIP$$_fpc_nestedvars$367 extends Copyable {
  public TElKMIPCryptoObject $self;
  
  public $SBCryptoProvKMIP$$_fpc_nestedvars$367() {
    super();
  }
}
