/*
 * Holds one public TElTarReader reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcTarNestedVars404 extends Copyable
{
  public TElTarReader self;
  public SBArcTarNestedVars404() {}
}
