/*
 * Holds one TElPGPSigningStream reference in a public field and adds no other members to Copyable.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

final class FinalizeNestedVars extends Copyable {
  public TElPGPSigningStream stream;

  public FinalizeNestedVars() {}
}
