package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * The only field is self, a TElZipReader that starts null.
 */
final class SBArcZipNestedVars573 extends Copyable
{
  public TElZipReader self;
  public SBArcZipNestedVars573() {}
}
