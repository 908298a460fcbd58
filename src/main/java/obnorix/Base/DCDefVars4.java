package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Holds one Rdn reference, which is null until assigned.
 */
final class DCDefVars4 extends Copyable {
  public TElRelativeDistinguishedName Rdn;
  public DCDefVars4() {}
}
