package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * The only field, unit, stays null until a caller assigns it.
 */
final class PgpProcessingFrame extends Copyable {
  public TElPGPProcessingUnit unit;

  public PgpProcessingFrame() {}
}
