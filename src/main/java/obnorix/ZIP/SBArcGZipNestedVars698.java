/*
 * Reaches a TElGZipWriter only indirectly, through parentFrame and that object's self field.
 */
package obnorix.ZIP;

import app.crypto.support.Copyable;

final class SBArcGZipNestedVars698 extends Copyable
{
  public SBArcGZipNestedVars331 parentFrame;
  public SBArcGZipNestedVars698() {}
}
