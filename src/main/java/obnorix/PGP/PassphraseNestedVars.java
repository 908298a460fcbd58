package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * parent points back to a FinalizeNestedVars and is null until set.
 */
final class PassphraseNestedVars extends Copyable {
  public FinalizeNestedVars parent;

  public PassphraseNestedVars() {}
}
