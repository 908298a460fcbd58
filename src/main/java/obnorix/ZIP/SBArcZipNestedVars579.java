package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * Holds a TElZipReader reference in self; it is null after construction.
 */
final class SBArcZipNestedVars579 extends Copyable
{
  public TElZipReader self;
  public SBArcZipNestedVars579() {}
}
