/*
 * Holds one public TElTarReader reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcTarNestedVars394 extends Copyable
{
  public TElTarReader self;
  public SBArcTarNestedVars394() {}
}
