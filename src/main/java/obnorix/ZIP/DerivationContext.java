package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * owner holds a TElZipWinZipAesBaseUnit and is null after construction.
 */
final class DerivationContext extends Copyable
{
  public TElZipWinZipAesBaseUnit owner;
  public DerivationContext() {}
}
