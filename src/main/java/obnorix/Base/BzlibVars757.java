/*
 * Copyable holder for a DState, a TSBUInt32ArrayPointer and an int position; the pointer and the
 * position each have a hidden-prefixed twin.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars757 extends Copyable {
  public TSBUInt32ArrayPointer c_tt, hiddenc_tt;
  public DState s;
  public int c_tPos, hiddenc_tPos;

  public BzlibVars757() {
  }
}
