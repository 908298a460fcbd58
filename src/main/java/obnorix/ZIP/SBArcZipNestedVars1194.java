package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * self holds a TElZipWinZipAesBaseUnit and is null after construction.
 */
final class SBArcZipNestedVars1194 extends Copyable
{
  public TElZipWinZipAesBaseUnit self;
  public SBArcZipNestedVars1194() {}
}
