package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * stream starts null; the frame holds the reference but never creates it.
 */
final class DearmoringStreamFrame extends Copyable {
  public TElPGPDearmoringStream stream;

  public DearmoringStreamFrame() {}
}
