package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * self starts null; the frame holds the reference but never creates it.
 */
final class StreamsVars extends Copyable {
  public TElPGPEncryptingStream self;

  public StreamsVars() {}
}
