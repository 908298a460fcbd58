/*
 * Copyable holder for a single TSBUInt32Array reference named bhtab.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars99 extends Copyable {
  public TSBUInt32Array bhtab;
  public BzlibVars99() {}
}
