/*
 * Carries a single TElZipWriter field named self, initially null, on a Copyable base.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcZipNestedVars729 extends Copyable
{
  public TElZipWriter self;
  public SBArcZipNestedVars729() {}
}
