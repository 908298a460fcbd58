package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * The only field, owner, stays null until a caller assigns it.
 */
final class SigningContext extends Copyable {
  public TElPGPWriter owner;

  public SigningContext() {}
}
