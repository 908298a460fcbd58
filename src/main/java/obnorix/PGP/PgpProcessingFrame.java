package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * The only field, $self, stays null until a caller assigns it.
 */
final class PgpProcessingFrame extends Copyable {
  public TElPGPProcessingUnit $self;

  public PgpProcessingFrame() {}
}
