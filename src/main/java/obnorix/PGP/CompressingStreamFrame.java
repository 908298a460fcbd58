/*
 * Holds one TElPGPCompressingStream reference in a public field and adds no other members to
 * Copyable.
 */
package obnorix.PGP;

import app.crypto.support.Copyable;

final class CompressingStreamFrame extends Copyable {
  public TElPGPCompressingStream stream;

  public CompressingStreamFrame() {}
}
