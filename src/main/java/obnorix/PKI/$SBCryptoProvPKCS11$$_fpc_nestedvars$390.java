package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Frame of a TElPKCS11CryptoKey routine: the key whose members the nested code reaches.
 */
final class $SBCryptoProvPKCS11$$_fpc_nestedvars$390 extends Copyable {
  public TElPKCS11CryptoKey $self;

  public $SBCryptoProvPKCS11$$_fpc_nestedvars$390() {
    super();
  }
}
