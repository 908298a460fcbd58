package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * owner starts null; the frame holds the reference but never creates it.
 */
final class DecryptionScope extends Copyable {
  public TElPGPDecryptingStream owner;

  public DecryptionScope() {}
}
