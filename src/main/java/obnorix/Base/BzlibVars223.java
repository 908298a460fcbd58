/*
 * Copyable holder for a single TSBUInt32Array reference named ftab.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars223 extends Copyable {
  public TSBUInt32Array ftab;
  public BzlibVars223() {}
}
