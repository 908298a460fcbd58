package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

/**
 * Holds one TElKMIPSession in a public field, which is null until some code in the package assigns
 * it.
 */
final class $SBCryptoProvKMIP$$_fpc_nestedvars$230 extends Copyable {
  public TElKMIPSession $self;
  
  public $SBCryptoProvKMIP$$_fpc_nestedvars$230() {
    super();
  }
}
