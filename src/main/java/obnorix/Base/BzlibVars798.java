/*
 * Copyable holder for a single DState reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class BzlibVars798 extends Copyable {
  public DState s;
  public BzlibVars798() {}
}
