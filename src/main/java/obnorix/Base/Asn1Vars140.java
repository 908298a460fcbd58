/*
 * Copyable holder for a single TElASN1Parser reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class Asn1Vars140 extends Copyable {
  public TElASN1Parser parser;
  public Asn1Vars140() {}
}
