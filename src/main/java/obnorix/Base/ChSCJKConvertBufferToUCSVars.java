/*
 * Copyable holder for a byte Buffer and an int Offset.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class ChSCJKConvertBufferToUCSVars extends Copyable {
  public int Offset;
  public byte[] Buffer;
  public ChSCJKConvertBufferToUCSVars() {}
}
