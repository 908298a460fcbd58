package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * Is4 and savedIs4 both start false, and parentFrame stays null until set.
 */
final class KeyringIs4Frame extends Copyable {
  public boolean savedIs4;
  public KeyringSearchFrame parentFrame;
  public boolean Is4;

  public KeyringIs4Frame() {}
}
