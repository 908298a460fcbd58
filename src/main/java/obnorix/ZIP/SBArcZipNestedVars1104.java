package obnorix.ZIP;

import app.crypto.support.Copyable;

/**
 * self holds a TElZipStrongEncryptionEncryptingUnit and is null until assigned.
 */
final class SBArcZipNestedVars1104 extends Copyable
{
  public TElZipStrongEncryptionEncryptingUnit self;
  public SBArcZipNestedVars1104() {}
}
