package obnorix.PGP;

import app.crypto.support.Copyable;

/**
 * Is4 and hiddenIs4 both start false, and parent stays null until set.
 */
final class KeyIdState extends Copyable {
  public boolean hiddenIs4;
  public ListState parent;
  public boolean Is4;

  public KeyIdState() {}
}
