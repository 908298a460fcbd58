/*
 * Holds one TElPGPClearTextVerifyingStream reference in a public field and adds no other members
 * to Copyable.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

final class ClearTextVerifyingOuterFrame extends Copyable {
  public TElPGPClearTextVerifyingStream stream;

  public ClearTextVerifyingOuterFrame() {}
}
