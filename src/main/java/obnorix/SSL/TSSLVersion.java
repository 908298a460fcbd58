/*
 * Holds a protocol version as two bytes, Major and Minor, and copies both into another instance
 * through fpcDeepCopy.
 */
package obnorix.SSL;

import app.crypto.support.Copyable;

public final class TSSLVersion extends Copyable {

  /** Most significant version byte. */
  public byte Major;
  /** Least significant version byte. */
  public byte Minor;

  public TSSLVersion() {
  }

  @Override
  public final void fpcDeepCopy(final Copyable __Dest) {
    final TSSLVersion _Dest = (TSSLVersion) __Dest;
    // Masking with 0xFF and casting back leaves the byte value unchanged.
    _Dest.Major = (byte) (Major & 0xFF);
    _Dest.Minor = (byte) (Minor & 0xFF);
  }
}
