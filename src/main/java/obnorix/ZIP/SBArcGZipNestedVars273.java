/*
 * Holds one public TElGZipReader reference, self, which is null until assigned.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcGZipNestedVars273 extends Copyable
{
  public TElGZipReader self;
  public SBArcGZipNestedVars273() {}
}
