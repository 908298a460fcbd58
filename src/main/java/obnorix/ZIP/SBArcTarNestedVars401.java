/*
 * Carries a single TElTarReader field named self, initially null, on a Copyable base.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcTarNestedVars401 extends Copyable
{
  public TElTarReader self;
  public SBArcTarNestedVars401() {}
}
