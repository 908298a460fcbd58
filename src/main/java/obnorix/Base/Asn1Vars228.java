/*
 * Copyable holder with no fields of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class Asn1Vars228 extends Copyable {
  public Asn1Vars228() {}
}
