/*
 * Copyable holder for a single TElRelativeDistinguishedName reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class DCDefX509SaveToRDNVars extends Copyable {
  public TElRelativeDistinguishedName Rdn;
  public DCDefX509SaveToRDNVars() {}
}
