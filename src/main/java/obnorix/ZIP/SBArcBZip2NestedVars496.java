/*
 * Reaches a TElBZip2Writer only indirectly, through parentFrame and that object's self field.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcBZip2NestedVars496 extends Copyable
{
  public SBArcBZip2NestedVars239 parentFrame;
  public SBArcBZip2NestedVars496() {}
}
