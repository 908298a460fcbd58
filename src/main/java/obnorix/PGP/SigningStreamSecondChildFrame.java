package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * parentFrame points back to a SigningStreamFrame and is null until set.
 */
final class SigningStreamSecondChildFrame extends Copyable {
  public SigningStreamFrame parentFrame;

  public SigningStreamSecondChildFrame() {}
}
