package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS11CertStorage's certificate import: the storage that adjustImportOrder reads.
 */
final class $SBPKCS11CertStorage$$_fpc_nestedvars$87 extends Copyable {
  public TElPKCS11CertStorage $self;

  public $SBPKCS11CertStorage$$_fpc_nestedvars$87() {
    super();
  }
}
