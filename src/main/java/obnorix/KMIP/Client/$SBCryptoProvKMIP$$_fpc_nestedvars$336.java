package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

/**
 * Holds one TElKMIPCryptoKey in a public field, which is null until some code in the package
 * assigns it.
 */
final class $SBCryptoProvKMIP$$_fpc_nestedvars$336 extends Copyable {
  public TElKMIPCryptoKey $self;
  
  public $SBCryptoProvKMIP$$_fpc_nestedvars$336() {
    super();
  }
}
