/*
 * Copyable holder with no fields of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class ChSUnicodeVars46 extends Copyable {
  public ChSUnicodeVars46() {}
}
