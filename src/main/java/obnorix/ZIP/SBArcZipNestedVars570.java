package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * self holds a TElZipReader and starts null until assigned.
 */
final class SBArcZipNestedVars570 extends Copyable
{
  public TElZipReader self;
  public SBArcZipNestedVars570() {}
}
