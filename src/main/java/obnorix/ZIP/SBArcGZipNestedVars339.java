/*
 * Declares a Copyable subclass with no fields beyond those it inherits.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcGZipNestedVars339 extends Copyable
{
  public SBArcGZipNestedVars339() {}
}
