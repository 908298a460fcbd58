package obnorix.PKI;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS11CryptoKey's key import: the key, the attribute list being built and the
 * sensitive flag, with the hidden copies the nested code resets.
 */
final class $SBCryptoProvPKCS11$$_fpc_nestedvars$406 extends Copyable {
  public TElPKCS11CryptoKey $self;
  public TElPKCS11AttributeList Attrs;
  public boolean Sensitive;
  public TElPKCS11AttributeList $hiddenAttrs;
  public boolean $hiddenSensitive;

  public $SBCryptoProvPKCS11$$_fpc_nestedvars$406() {
    super();
  }
}
