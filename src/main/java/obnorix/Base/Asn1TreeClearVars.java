/*
 * Copyable holder for a single TElASN1ConstrainedTag reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class Asn1TreeClearVars extends Copyable {
  public TElASN1ConstrainedTag tag;
  public Asn1TreeClearVars() {}
}
