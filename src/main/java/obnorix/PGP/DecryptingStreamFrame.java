package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * stream starts null; the frame holds the reference but never creates it.
 */
final class DecryptingStreamFrame extends Copyable {
  public TElPGPDecryptingStream stream;

  public DecryptingStreamFrame() {}
}
