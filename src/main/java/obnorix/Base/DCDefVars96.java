package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Holds a single Rdn reference, which starts null.
 */
final class DCDefVars96 extends Copyable {
  public TElRelativeDistinguishedName Rdn;
  public DCDefVars96() {}
}
