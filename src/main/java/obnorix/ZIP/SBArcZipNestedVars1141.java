/*
 * Carries a single TElZipStrongEncryptionDecryptingUnit field named self, initially null.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcZipNestedVars1141 extends Copyable
{
  public TElZipStrongEncryptionDecryptingUnit self;
  public SBArcZipNestedVars1141() {}
}
