/*
 * Copyable holder for a single TElRelativeDistinguishedName reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class DCDefPKCS7SaveToRDNVars extends Copyable {
  public TElRelativeDistinguishedName Rdn;
  public DCDefPKCS7SaveToRDNVars() {}
}
