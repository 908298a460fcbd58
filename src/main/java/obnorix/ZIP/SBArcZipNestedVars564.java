/*
 * Declares a Copyable subclass with no fields beyond those it inherits.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcZipNestedVars564 extends Copyable
{
  public SBArcZipNestedVars564() {}
}
