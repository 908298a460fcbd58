package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * stream starts null; the frame holds the reference but never creates it.
 */
final class EncryptingStreamFrame extends Copyable {
  public TElPGPEncryptingStream stream;

  public EncryptingStreamFrame() {}
}
