/*
 * Holds one public TElZipStrongEncryptionDecryptingUnit reference, self, which is null until
 * assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcZipNestedVars1135 extends Copyable
{
  public TElZipStrongEncryptionDecryptingUnit self;
  public SBArcZipNestedVars1135() {}
}
