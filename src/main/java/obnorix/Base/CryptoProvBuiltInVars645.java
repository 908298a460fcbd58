/*
 * Copyable holder with no fields of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CryptoProvBuiltInVars645 extends Copyable {
  public CryptoProvBuiltInVars645() {}
}
