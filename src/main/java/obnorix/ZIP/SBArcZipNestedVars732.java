/*
 * Holds one public TElZipWriter reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcZipNestedVars732 extends Copyable
{
  public TElZipWriter self;
  public SBArcZipNestedVars732() {}
}
