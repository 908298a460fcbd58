package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * The self field starts null until a caller assigns a TElBZip2Reader.
 */
final class SBArcBZip2NestedVars185 extends Copyable
{
  public TElBZip2Reader self;
  public SBArcBZip2NestedVars185() {}
}
