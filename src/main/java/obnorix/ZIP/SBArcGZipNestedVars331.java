/*
 * Holds one public TElGZipWriter reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcGZipNestedVars331 extends Copyable
{
  public TElGZipWriter self;
  public SBArcGZipNestedVars331() {}
}
