/*
 * Copyable holder for three parallel int stacks of 101 slots each, three four-slot next arrays and
 * a TSBUInt32ArrayPointer.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars140 extends Copyable {
  public int sp, hiddensp;
  public int[] stackLo = new int[101];
  public int[] stackHi = new int[101];
  public int[] stackD = new int[101];
  public TSBUInt32ArrayPointer ptr;
  public int[] nextHi = new int[4];
  public int[] nextLo = new int[4];
  public int[] nextD = new int[4];
  public BzlibVars140() {}
}
