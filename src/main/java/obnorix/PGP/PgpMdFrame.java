/*
 * Declares an empty Copyable subclass with no members beyond what it inherits.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

final class PgpMdFrame extends Copyable {
  public PgpMdFrame() {}
}
