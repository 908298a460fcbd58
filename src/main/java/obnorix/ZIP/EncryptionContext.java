package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * unit holds a TElZipStrongEncryptionEncryptingUnit and is null until assigned.
 */
final class EncryptionContext extends Copyable
{
  public TElZipStrongEncryptionEncryptingUnit unit;
  public EncryptionContext() {}
}
