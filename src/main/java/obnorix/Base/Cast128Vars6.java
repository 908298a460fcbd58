/*
 * Copyable holder for an eight-slot int buffer, which is allocated when the holder is created.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class Cast128Vars6 extends Copyable {
  public int[] Buf = new int[8];
  public Cast128Vars6() {}
}
