package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS11CryptoKeyContainer.addPublicKeyPair, handed to getKeypairProp; it carries no locals.
 */
final class $SBCryptoProvPKCS11$$_fpc_nestedvars$248 extends Copyable {

  public $SBCryptoProvPKCS11$$_fpc_nestedvars$248() {
    super();
  }
}
