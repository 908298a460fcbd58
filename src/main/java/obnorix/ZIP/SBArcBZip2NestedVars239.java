/*
 * Holds one public TElBZip2Writer reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcBZip2NestedVars239 extends Copyable
{
  public TElBZip2Writer self;
  public SBArcBZip2NestedVars239() {}
}
