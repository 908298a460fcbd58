package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * The only field, writer, stays null until a caller assigns it.
 */
final class PgpWriterFrame extends Copyable {
  public TElPGPWriter writer;

  public PgpWriterFrame() {}
}
